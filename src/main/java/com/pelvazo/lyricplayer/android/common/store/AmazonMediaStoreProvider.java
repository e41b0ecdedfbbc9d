/*
 * Connects the app to an external music store. showPurchase turns song or album parameters into an
 * intent that opens the store's app on an album detail screen, and first asks the player service
 * to pause. If AndroidUtils.isPackageInstalledByActivitiesIntent reports the app missing, it opens
 * the app's market page instead. Searches go through the inner AmazonMediaStoreAPI, which
 * normalizes query strings with the shared MediaStoreHelper and runs the album and song search and
 * lookup actions for the region code fixed at construction. createInstance derives that region
 * from the carrier's mobile country code and gives no provider where the region is unsupported.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.exception.NotImplementedException;
import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.store.AbsMediaStoreAPI;
import com.pelvazo.common.store.MediaStoreParams;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.common.util.CarrierUtils;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.partner.amazon.actions.AlbumLookup;
import com.pelvazo.partner.amazon.actions.AlbumsSearch;
import com.pelvazo.partner.amazon.actions.SongLookup;
import com.pelvazo.partner.amazon.actions.SongsSearch;

import java.util.ArrayList;
import java.util.List;

public class AmazonMediaStoreProvider implements MediaStoreProvider {

    /**
     * Only the application context is kept, so the provider holds no reference to the calling
     * screen; the region code stays fixed for the provider's lifetime.
     */
    public AmazonMediaStoreProvider(Context context, MediaStoreHelper storeHelper,
            int regionCode) {
        mContext = context.getApplicationContext();
        mStoreHelper = storeHelper;
        mRegionCode = regionCode;
        mMediaStoreAPI = new AmazonMediaStoreAPI();
    }

    @Override
    public String getMediaStoreName() {
        return mContext.getString(R.string.amazon_store_name);
    }

    @Override
    public int getBrandLogoResourceId() {
        return R.drawable.icon_amazon_mp3_popup;
    }

    /**
     * Only song and album parameters are handled, and both open the album detail screen; the song
     * case also passes its track id to start playing. Any other parameter type leaves intent null
     * and throws NotImplementedException.
     */
    @Override
    public void showPurchase(Context context, MediaStoreParams.PurchaseParams p) {
        Intent intent = null;
        if (p instanceof MediaStoreParams.SongInfoParams) {
            MediaStoreParams.SongInfoParams songInfoParams = (MediaStoreParams.SongInfoParams) p;
            intent = new Intent();
            intent.setAction(ACTION_EXTERNAL_EVENT);
            intent.putExtra(EXTRA_EXTERNAL_EVENT_TYPE, TYPE_SHOW_ALBUM_DETAIL);
            // The album id comes from the song itself, so the track is shown inside its album
            // page.
            intent.putExtra(EXTRA_ALBUM_ASIN, songInfoParams.mSongInfo.album_id);
            intent.putExtra(EXTRA_AUTO_PLAY_TRACK_ASIN, songInfoParams.mSongInfo.song_id);

            // Check if Amazon Mp3 application is installed
            if (AndroidUtils.isPackageInstalledByActivitiesIntent(
                    mContext, intent)) {
                // Playback is paused only when the store app will open, since that app is asked to
                // auto-play the track.
                pauseMusicIfPlaying();
                // Use OS to find an activity to start
            } else {
                // Redirect to Android Marketplace
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AMAZON_MP3_MARKET_ULR));
            }
        } else if (p instanceof MediaStoreParams.AlbumInfoParams) {
            MediaStoreParams.AlbumInfoParams albumInfoParams = (MediaStoreParams.AlbumInfoParams) p;
            intent = new Intent();
            intent.setAction(ACTION_EXTERNAL_EVENT);
            intent.putExtra(EXTRA_EXTERNAL_EVENT_TYPE, TYPE_SHOW_ALBUM_DETAIL);
            intent.putExtra(EXTRA_ALBUM_ASIN, albumInfoParams.mAlbumInfo.album_id);

            // Check if Amazon Mp3 application is installed
            if (AndroidUtils.isPackageInstalledByActivitiesIntent(
                    mContext, intent)) {
                pauseMusicIfPlaying();
            } else {
                // Redirect to Android Marketplace
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AMAZON_MP3_MARKET_ULR));
            }
        }
        if (intent != null) {
            // The caller's context starts the activity, while the installed check above used the
            // application context.
            context.startActivity(intent);
        } else {
            throw new NotImplementedException();
        }
    }
    
    /**
     * The service decides whether anything is playing; this only sends it the pause-if-playing
     * action.
     */
    private void pauseMusicIfPlaying() {
        // Ask the PelvaZo MPD service to pause playback if it is playing.
        Intent deactivatePelvaZoMusicIntent = new Intent(mContext, PelvaZoMPD.class);
        deactivatePelvaZoMusicIntent.setAction("pelvazo.intent.action.PAUSE_IF_PLAYING");
        mContext.startService(deactivatePelvaZoMusicIntent);
    }

    @Override
    public MediaStoreAPI getMediaStoreAPI() {
        return mMediaStoreAPI;
    }

    /**
     * Returns null when the region is unsupported, so callers must handle a missing provider.
     */
    public static MediaStoreProvider createInstance(Context context, MediaStoreHelper storeHelper) {
        int regionCode = getCurrentRegionCode(context);
        if (regionCode < 0) {
            return null;
        } else {
            return new AmazonMediaStoreProvider(context, storeHelper, regionCode);
        }
    }

    /**
     * Maps the mobile country code to a region code of 0, 1, 2 or 3, or -1 when unsupported.
     * Example: "311" gives 0 and "208" gives 2. An unlisted code gives -1, and so does a null one,
     * since each test calls equals on the constant.
     */
    private static int getCurrentRegionCode(Context context) {
        String mcc = CarrierUtils.getMCC(context, true);

        int result = 1;

        if ("262".equals(mcc) || "232".equals(mcc) || "228".equals(mcc))
            result = 1;  // de
        else if ("208".equals(mcc))
            result = 2;  // fr
        else if ("234".equals(mcc) || "235".equals(mcc))
            result = 3;  // uk
        else {
            // Every code from 310 through 316 maps to the same region.
            if ("310".equals(mcc) || "311".equals(mcc) || "312".equals(mcc)
                    || "313".equals(mcc) || "314".equals(mcc) || "315".equals(mcc)
                    || "316".equals(mcc)) {
                // US
                result = 0;
            } else {
                Log.d("AndroidUtils: Region is not supported by Amazon: " + mcc);
                result = -1;
            }
        }
        return result;
    }

    /**
     * Supplies AbsMediaStoreAPI with the context, the store name and the four store lookups, all
     * sharing the outer provider's region code and helper.
     */
    private class AmazonMediaStoreAPI extends AbsMediaStoreAPI {

        @Override
        protected Context getContext() {
            return mContext;
        }

        @Override
        protected String getMediaStoreName() {
            return AmazonMediaStoreProvider.this.getMediaStoreName();
        }

        /**
         * The query strings go through the same normalizeString that MediaStoreHelper applies to
         * the device library, so both sides of later comparisons share one form. Returns null, not
         * an empty list, when the search finds nothing.
         */
        @Override
        protected List<AlbumInfo> doGetAlbums(String artist, String album)
                throws Exception {
            // normalize artist and album for best search results
            artist = mStoreHelper.normalizeString(artist);
            album = mStoreHelper.normalizeString(album);

            AlbumInfo[] albums = null;
            // Songs are requested with each album so that filterExistingAlbums can keep an album
            // the device holds only in part.
            boolean includeSongs = true;
            // At most MAX_ALBUMS_LOOKUP_COUNT albums are requested.
            albums = new AlbumsSearch(artist, album, mRegionCode, MAX_ALBUMS_LOOKUP_COUNT, includeSongs).search();
            List<AlbumInfo> results = null;
            if (albums != null && albums.length > 0) {
                results = new ArrayList<AlbumInfo>(albums.length);
                for (int i = 0; i < albums.length; i++) {
                    results.add(albums[i]);
                }
            }

            return results;
        }
        
        /**
         * Only the id is set here; the method ignores search()'s return value and returns the same
         * object it handed to AlbumLookup.
         */
        @Override
        public AlbumInfo doGetAlbum(String albumId) throws Exception {

			AlbumInfo albumInfo = new AlbumInfo();    			
			albumInfo.album_id = albumId;

			new AlbumLookup(albumInfo, mRegionCode).search();    			

            return albumInfo;
        }

        /**
         * Returns null when nothing is found; at most MAX_SONGS_LOOKUP_COUNT songs are requested.
         */
        @Override
        public List<SongInfo> doGetTracks(String artist, String album, String title) throws Exception {
            // normalize artist, album, and title for best search results
            artist = mStoreHelper.normalizeString(artist);
            album = mStoreHelper.normalizeString(album);
            title = mStoreHelper.normalizeString(title);

            SongInfo[] searchResults = null;
            searchResults = new SongsSearch(artist, album, title, mRegionCode, MAX_SONGS_LOOKUP_COUNT).search();
            List<SongInfo> results = null;
            if (searchResults != null && searchResults.length > 0) {
                results = new ArrayList<SongInfo>(searchResults.length);
                for (int i = 0; i < searchResults.length; ++i)
                    results.add(searchResults[i]);
            }
            return results;
        }

        /**
         * The track id is passed as given, without normalization.
         */
        @Override
        public SongInfo doGetTrack(String trackId) throws Exception {
            SongInfo song = new SongLookup(trackId, mRegionCode).search();
            return song;
        }
    }

    /**
     * All of these except mStoreHelper are final and set once in the constructor; mStoreHelper is
     * used only to normalize search strings.
     */
    private final int mRegionCode;
    private final Context mContext;
    private final MediaStoreAPI mMediaStoreAPI;
    private MediaStoreHelper mStoreHelper;

    /**
     * Result caps passed to the album and song searches.
     */
    private static final int MAX_ALBUMS_LOOKUP_COUNT = 10;
    private static final int MAX_SONGS_LOOKUP_COUNT = 50;

    /**
     * The action and extras below form the intent the store app receives; the market link is used
     * only when that app is reported missing.
     */
    private static final String AMAZON_MP3_MARKET_ULR = "market://details?id=com.amazon.mp3"; 
    private static final String ACTION_EXTERNAL_EVENT = "com.amazon.mp3.action.EXTERNAL_EVENT";
    private static final String EXTRA_EXTERNAL_EVENT_TYPE = "com.amazon.mp3.extra.EXTERNAL_EVENT_TYPE";
    private static final String EXTRA_ALBUM_ASIN = "com.amazon.mp3.extra.ALBUM_ASIN";
    private static final String EXTRA_AUTO_PLAY_TRACK_ASIN = "com.amazon.mp3.extra.AUTO_PLAY_TRACK_ASIN";
    private static final String TYPE_SHOW_ALBUM_DETAIL = "com.amazon.mp3.type.SHOW_ALBUM_DETAIL";
}
