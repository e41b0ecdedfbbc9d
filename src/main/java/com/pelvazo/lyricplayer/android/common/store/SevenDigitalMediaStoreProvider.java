package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.NotImplementedException;
import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.store.AbsMediaStoreAPI;
import com.pelvazo.common.store.MediaStoreParams;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.partner.sevendigital.Artist;
import com.pelvazo.partner.sevendigital.Redirector;
import com.pelvazo.partner.sevendigital.Release;
import com.pelvazo.partner.sevendigital.Track;

import java.util.List;

public class SevenDigitalMediaStoreProvider implements MediaStoreProvider
{
    public static final String APP_PACKAGE = "uk.co.sevendigital.android";
    
    /** Context used by this media store provider */
    private final Context mContext;
    /** Application settings retriever to show the purchase screen for a song */
    private AbsAppConfigSettings mConfig;
    /** Reference to the provider API */
    private final MediaStoreAPI mMediaStoreAPI;
    /** Media store helper used to filter data once it is received */
    private MediaStoreHelper mStoreHelper;
    
    
    public SevenDigitalMediaStoreProvider(final Context context, final AbsAppConfigSettings config, final MediaStoreHelper storeHelper)
    {
        mContext = context.getApplicationContext();
        mConfig = config;
        mMediaStoreAPI = new SevenDigitalMediaStoreAPI();
        mStoreHelper = storeHelper;
    }
    
    private class SevenDigitalMediaStoreAPI extends AbsMediaStoreAPI
    {
        /**
         * @return the context for this api
         */
        @Override
        protected Context getContext()
        {
            return SevenDigitalMediaStoreProvider.this.mContext;
        }
        
        /**
         * @return the name of the media store for this api
         */
        @Override
        protected String getMediaStoreName()
        {
            return SevenDigitalMediaStoreProvider.this.getMediaStoreName();
        }
        
        /**
         * @return a list of albums matching the specified artist, or null if the artist is not found
         */
        @Override
        protected List<AlbumInfo> doGetAlbums(String artist, String albumName) throws Exception
        {
            List<AlbumInfo> result = null;
             // first try with an artist search to get its ID only
            String artistId = Artist.search(mStoreHelper.normalizeString(artist));
            if(!TextUtils.isEmpty(artistId))
            {
                result = Artist.releases(artistId);
            }
            return result;
        }
    
        /**
         * @param storeId the albumID to fetch
         * @return the information if the album is found or null otherwise
         */
        @Override
        public AlbumInfo doGetAlbum(String storeId) throws Exception
        {
            AlbumInfo result = null;
            List<SongInfo> songs = Release.tracks(storeId);
            
            if(null != songs && !songs.isEmpty())
            {
                result = new AlbumInfo();
                result.songs = songs.toArray(new SongInfo[songs.size()]);
            }
            
            return result;
        }
        
        /**
         * @return a list of songs matching the specified song information
         */
        @Override
        public List<SongInfo> doGetTracks(String artist, String album, String songTitle) throws Exception
        {
            return Track.search(artist, album, songTitle);
        }
        
        /**
         * Single track lookup is not supported by this store
         * @param storeId the songID to fetch
         * @return always null
         */
        @Override
        public SongInfo doGetTrack(String storeId)
        {
            return null;
        }
    }

    @Override
    public String getMediaStoreName()
    {
        return mContext.getString(R.string.sevendigital_store_name);
    }
    
    @Override
    public int getBrandLogoResourceId()
    {
        return R.drawable.icon_7digital;
    }

    @Override
    public void showPurchase(Context context, MediaStoreParams.PurchaseParams params)
    {
        if(!(params instanceof MediaStoreParams.SongInfoParams))
        {
            throw new NotImplementedException();
        }
        
        MediaStoreParams.SongInfoParams songInfoParams = (MediaStoreParams.SongInfoParams)params;
        
        try
        {
            Redirector.findSong(context, mConfig, songInfoParams.mSongInfo);
        }
        catch(Exception e)
        {
            Log.e("Error while redirectiong to 7digital/market", e);
        }
        
    }
    
    @Override
    public MediaStoreAPI getMediaStoreAPI()
    {
        return mMediaStoreAPI;
    }
}
