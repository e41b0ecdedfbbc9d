/*
 * Supplies the app's media store: previews open an in-app activity, purchases hand off to an
 * external store intent built by VerizonUtils, and catalog lookups go through an inner API class.
 * That class builds each request with SecureUrlBuilder, fetches the JSON response and parses it
 * into album and song models. Callers must call setup or setupFromPreferences before any lookup,
 * because the inner class reads the provider, API key, secret and phone number from the outer
 * instance's fields on every request. The provider choice also decides which user identifier is
 * sent: the stored username for NEUROLINK, the phone number for VERIZON.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.AuthenticationException;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.store.AbsMediaStoreAPI;
import com.pelvazo.common.store.MediaStoreParams;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.common.store.PurchaseResult;
import com.pelvazo.common.store.twparsers.GetAlbumParser;
import com.pelvazo.common.store.twparsers.GetAlbumsParser;
import com.pelvazo.common.store.twparsers.GetAllSongsParser;
import com.pelvazo.common.store.twparsers.GetSongParser;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

/**
 * {@link MediaStoreProvider} backed by the store server API; purchases go through the VCast store.
 */
public class TWMediaStoreProvider implements MediaStoreProvider {	
	private final Context mContext;
	private final MediaStoreAPI mMediaStoreAPI;
	
	/**
	 * Stays null until setup runs, and every query reads mProvider.mName, so a lookup made before
	 * setup throws a NullPointerException.
	 */
	private Provider mProvider = null;
	private String mPhoneNumber = null;
	private String mApiKey = null;
	private String mApiSecret = null;
	
	/**
	 * mName is the value sent to the server as the source query parameter.
	 */
	public static enum Provider {
		VERIZON("verizon"),
		NEUROLINK("neurolink");
		
		public final String mName;
		private Provider(String name) {
			mName = name;
		}
	}
	
	public TWMediaStoreProvider(Context context) {
		// Keeping the application context means this long-lived provider never holds on to an
		// activity that was passed in.
		mContext = context.getApplicationContext();
		mMediaStoreAPI = new TWMediaStoreAPI();
	}

	/**
	 * Replaces all four values at once. The shared API object reads these fields on each call, so
	 * the next query uses the new values without being rebuilt.
	 */
	public void setup(Provider provider, String apiKey, String apiSecret, String phoneNumber) {
		mProvider = provider;
		mApiKey = apiKey;
		mApiSecret = apiSecret;
		mPhoneNumber = phoneNumber;
	}
	
	/** Setup provider using latest information preferences.
	 */
	public void setupFromPreferences(Provider provider) {
		// The key and secret come from app config and the phone number from the device each time
		// this runs, so calling it again refreshes stale values.
		setup(provider, AbsAppConfigSettings.getInstance().getApiKey(), AbsAppConfigSettings.getInstance().getApiSecret(), AndroidUtils.getPhoneNumber(mContext));
	}

	@Override
	public String getMediaStoreName() {
		return mContext.getString(R.string.verizon_store_name);
	}

	@Override
	public Drawable getBrandLogoDrawable() {
		return null;
	}

	@Override
	public Intent getPreviewIntent(MediaStoreParams.PreviewParams params, String caller) {
		// For preview, always launch our internal store ui.
		Intent intent = new Intent(mContext, MediaStorePreviewActivity.class);
		// Search params pass artist, album and title as separate extras. Song-info params pass the
		// whole SongInfo, and the cast to Parcelable throws ClassCastException if it is not one.
		if (params instanceof MediaStoreParams.SearchParams) {
			MediaStoreParams.SearchParams sp = (MediaStoreParams.SearchParams)params;
			intent.putExtra("artist", sp.mArtist);
			intent.putExtra("album", sp.mAlbum);
			intent.putExtra("song_title", sp.mTitle);
		}
		else if (params instanceof MediaStoreParams.SongInfoParams) {
			MediaStoreParams.SongInfoParams sp = (MediaStoreParams.SongInfoParams)params;
			intent.putExtra("song_info", (Parcelable)sp.mSongInfo);
		}
		else {
			// All other variants are not supported at this time.
			throw new NotImplementedException();
		}
		
		// The caller is used for views to return to the previous page if they want.
		if (StringUtils.hasChars(caller)) {
			intent.putExtra("caller", caller);
		}
		// CLEAR_TOP brings an existing preview activity to the front and removes anything above
		// it, rather than stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	@Override
	public Intent getPurchaseIntent(MediaStoreParams.PurchaseParams params) {
		// For purchase, launch their vcast app
		final Intent vCastStoreIntent;
		// Songs are looked up by song_id and albums by album_id. Any other params type throws
		// NotImplementedException instead of returning null.
		if (params instanceof MediaStoreParams.SongInfoParams) {
			vCastStoreIntent = VerizonUtils.getVCastStoreIntent(mContext, ((MediaStoreParams.SongInfoParams)params).mSongInfo.song_id);
		}
		else if (params instanceof MediaStoreParams.AlbumInfoParams) {
			vCastStoreIntent = VerizonUtils.getVCastStoreIntent(mContext, ((MediaStoreParams.AlbumInfoParams)params).mAlbumInfo.album_id);
		}
		else {
			// All other variants are not supported at this time.
			throw new NotImplementedException();
		}
		return vCastStoreIntent;
	}
	
	public Provider getProvider() {
		return mProvider;
	}
	
	@Override
	public MediaStoreAPI getMediaStoreAPI() {
		return mMediaStoreAPI;
	}

	/**
     * Store API that queries the server for albums and tracks of the configured provider.
     * Purchasing is not supported here.
     */
    private class TWMediaStoreAPI extends AbsMediaStoreAPI {
		
		@Override
		protected Context getContext() {
			return mContext;
		}

		@Override
		protected String getMediaStoreName() {
			return TWMediaStoreProvider.this.getMediaStoreName();
		}
		
		@Override
	    public int[] getAcceptedDownloadHttpCodes() {
			return null;
	    }

		@Override
		protected List<AlbumInfo> doGetAlbums(String artist, String album) throws Exception {
			// Build the url with the server and album params.
			SecureUrlBuilder tempBuilder =
	            new SecureUrlBuilder(User.getInstance(mContext),
	            						mApiKey,
	            						mApiSecret,
	            						UrlServiceApi.API_URL_GET_ALBUMS);

	        // This runs before the try block, so a missing setup surfaces as an exception to the
	        // caller rather than being logged.
	        tempBuilder.append("source", mProvider.mName);
	        tempBuilder.append("artist", artist);
	        // An empty or null album leaves the query narrowed by artist only.
	        if ( !TextUtils.isEmpty(album) ) {
	        	tempBuilder.append("album", album);
	        }
	        // So SCM must always gives us json responses.
	        tempBuilder.append("json", "true");
	        // At most one user value is added: the stored username for NEUROLINK or the phone
	        // number for VERIZON, and either is skipped when empty.
	        String username = getUserName();
	        if ( mProvider == Provider.NEUROLINK && !TextUtils.isEmpty(username) ) {
	        	tempBuilder.append("user", username);
	        }
	        if ( mProvider == Provider.VERIZON && !TextUtils.isEmpty(mPhoneNumber) ) {
	        	tempBuilder.append("user", mPhoneNumber);
	        }
	        List<AlbumInfo> list = null;
	        // Any network or parse failure is logged and swallowed, so callers get null instead of
	        // an exception and must check for it.
	        try {
	            final String url = tempBuilder.getSecureUrl();
	            Log.d("doGetAlbums : making SCM query: " + url);
	            final String albums = HttpUtils.slurpUrlAndClose(url);
	            list = new GetAlbumsParser().parse(albums);
	        } catch (Exception e) {
	            Log.e(
	                    "Exception fetching albums"
	                  , e);
	        }
			return list;
		}

		@Override
		public AlbumInfo doGetAlbum(String albumId) throws Exception {
			// Build the url with the server and album params.
			SecureUrlBuilder tempBuilder =
	            new SecureUrlBuilder(User.getInstance(mContext),
	            						mApiKey,
	            						mApiSecret,
	            						UrlServiceApi.API_URL_GET_ALBUMS);
	
	        tempBuilder.append("source", mProvider.mName);
	        // Uses the same albums endpoint as doGetAlbums, but keyed by album_id and parsed with
	        // the single-album parser.
	        tempBuilder.append("album_id", albumId);
	        // So SCM must always gives us json responses.
	        tempBuilder.append("json", "true");
	        String username = getUserName();
	        if ( mProvider == Provider.NEUROLINK && !TextUtils.isEmpty(username) ) {
	        	tempBuilder.append("user", username);
	        }
	        if ( mProvider == Provider.VERIZON && !TextUtils.isEmpty(mPhoneNumber) ) {
	        	tempBuilder.append("user", mPhoneNumber);
	        }
	        AlbumInfo album = null;
	        try {
	            final String url = tempBuilder.getSecureUrl();
	            Log.d("doGetAlbum : making SCM query: " + url);
	            final String albums = HttpUtils.slurpUrlAndClose(url);
	            album = new GetAlbumParser().parse(albums);
	        } catch (Exception e) {
	            Log.e(
	                     "Exception fetching album"
	                   , e);
	        }
			return album;
		}

		@Override
		public PurchaseResult<AlbumInfo> purchaseAlbum(AlbumInfo album) throws AuthenticationException, Exception {
			throw new UnsupportedOperationException();
		}

		@Override
		public PurchaseResult<SongInfo> purchaseTrack(SongInfo track) throws AuthenticationException, Exception {
			throw new UnsupportedOperationException();
		}

		@Override
		public MediaStoreAuthenticationAPI getMediaAuthenticationAPI() {
			// TW auth not implemented
			return null;
		}

		@Override
		public MediaStoreEulaAPI getMediaStoreEulaAPI() {
			// TW eula not implemented
			return null;
		}

		@Override
		public MediaStoreRepurchaseAPI getMediaStoreRepurchaseAPI() {
			// TW repurchase not implemented
			return null;
		}

		@Override
		public List<SongInfo> doGetTracks(String artist, String album, String title) throws Exception {
			final SecureUrlBuilder tempBuilder;
			// The endpoint is chosen by the most specific non-empty field: a title picks the song
			// endpoint, otherwise an album picks the albums endpoint, otherwise the all-songs
			// endpoint is used. For example, artist "A", album "" and title "T" takes the song
			// branch and sends only artist and track.
			if ( !TextUtils.isEmpty(title) ) {
				tempBuilder =
			            new SecureUrlBuilder(User.getInstance(mContext),
			            						mApiKey,
			            						mApiSecret,
			            						UrlServiceApi.API_URL_GET_SONG);
				if (!TextUtils.isEmpty(artist)) {
					tempBuilder.append("artist", artist);
				}
				if (!TextUtils.isEmpty(album)) {
					tempBuilder.append("album", album);
				}
				tempBuilder.append("track", title);
			}
			else if ( !TextUtils.isEmpty(album) ) {
				tempBuilder =
			            new SecureUrlBuilder(User.getInstance(mContext),
			            						mApiKey,
			            						mApiSecret,
			            						UrlServiceApi.API_URL_GET_ALBUMS);
				if (!TextUtils.isEmpty(artist)) {
					tempBuilder.append("artist", artist);
				}
				tempBuilder.append("album", album);
			}
			else {
				tempBuilder =
			            new SecureUrlBuilder(User.getInstance(mContext),
			            						mApiKey,
			            						mApiSecret,
			            						UrlServiceApi.API_URL_GET_ALL_SONGS);
				if (!TextUtils.isEmpty(artist)) {
					tempBuilder.append("artist", artist);
				}
			}

	        // These parameters are shared by all three branches, so they are added after the
	        // endpoint-specific ones.
	        tempBuilder.append("source", mProvider.mName);
	        // So SCM must always gives us json responses.
	        tempBuilder.append("json", "true");
	        String username = getUserName();
	        if ( mProvider == Provider.NEUROLINK && !TextUtils.isEmpty(username) ) {
	        	tempBuilder.append("user", username);
	        }
	        if ( mProvider == Provider.VERIZON && !TextUtils.isEmpty(mPhoneNumber) ) {
	        	tempBuilder.append("user", mPhoneNumber);
	        }
	        
	        List<SongInfo> results = null;
	        try {
	            final String url = tempBuilder.getSecureUrl();
	            Log.d("doGetTracks : making SCM query: " + url);
	            final String tracks = HttpUtils.slurpUrlAndClose(url);
	            // The parser choice repeats the title/album test used for the URL, so each
	            // response goes to the parser that matches its endpoint.
	            if ( !TextUtils.isEmpty(title) ) {
	            	final SongInfo song = new GetSongParser().parse(tracks);
	            	// A title query yields one song, wrapped here in a fixed-size, one-element
	            	// list.
	            	results = Arrays.asList(song);
	            }
	            else if ( !TextUtils.isEmpty(album) ) {
	            	final AlbumInfo album2 = new GetAlbumParser().parse(tracks);
	            	// If parsing returns null, the dereference throws inside the try, so the error
	            	// is logged and null is returned.
	            	results = Arrays.asList(album2.songs);
	            }
	            else {
	            	results = new GetAllSongsParser().parse(tracks);
	            }
	        } catch (Exception e) {
	            Log.e(
	                     "Exception fetching tracks"
	                   , e);
	        }
			return results;
		}

		@Override
		public SongInfo doGetTrack(String trackId) throws Exception {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean wifiRequired() {
			throw new UnsupportedOperationException();
		}
		
		private String getUserName() {
	    	// Reads the same prefs file that WifiWarningDialog writes to. It returns an empty
	    	// string when no user is stored, and callers treat that as having no user.
	    	final SharedPreferences prefs = mContext.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
			return prefs.getString("wikiuser", "");
		}
	}
}
