package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.store.MediaStoreParams;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.common.store.PurchaseResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * When no other store is detected a Web store provider will be used by default.
 * The web store will be taking care of the searching.
 */
public class WebStoreProvider implements MediaStoreProvider
{
    /** Url used to search in the web store */
    private static final String STORE_URL = "http://store.example/services/cmpStoreRedirect?";
    /** Owners context to fetch system services */
    private Context mContext;
    /** Reference to the store api */
    private WebStoreAPI mStoreAPI;
    
    public WebStoreProvider(final Context context)
    {
        mContext = context;
        mStoreAPI = new WebStoreAPI(mContext);
    }
    
    @Override
    public String getMediaStoreName()
    {
        return "WebStore";
    }
    
    @Override
    public int getBrandLogoResourceId()
    {
        return 0;
    }
    
    @Override
    public void showPurchase(Context context, MediaStoreParams.PurchaseParams params)
    {
        if(null == params)
        {
            Log.e("Null params passed");
            return;
        }
        
        String albumName = null;
        String artistName = null;
        String songTitle = null;
        if(params instanceof MediaStoreParams.AlbumInfoParams)
        {
            MediaStoreParams.AlbumInfoParams albumParams = (MediaStoreParams.AlbumInfoParams)params;
            albumName = albumParams.mAlbumInfo.album;
            artistName = albumParams.mAlbumInfo.artist;
        }
        else if(params instanceof MediaStoreParams.SongInfoParams)
        {
            MediaStoreParams.SongInfoParams songParams = (MediaStoreParams.SongInfoParams)params;
            albumName = songParams.mSongInfo.album;
            artistName = songParams.mSongInfo.artist;
            songTitle = songParams.mSongInfo.title;
        }
        else
        {
            Log.w("Unknown params type : " + params.toString());
            return;
        }
        
        context.startActivity(getExternalIntent(artistName, albumName, songTitle));
    }
    
    /**
     * Return an external intent based on the specified search keys
     * @param artistName to search
     * @param albumName to search
     * @param songTitle is optional, it can be null
     * @return an intent that will be used to open the browser with the specified keys
     */
    private Intent getExternalIntent(String artistName, String albumName, String songTitle) throws UnsupportedOperationException
    {
        // Find out if we're offline or online
        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String wifiActiveStatus = null;
        String operatorCode = null;
        if(AndroidUtils.isWifiActive(mContext))
        {
            wifiActiveStatus = "1";
        }
        else
        {
            wifiActiveStatus = "0";
        }
        if(telManager.getSimState() == TelephonyManager.SIM_STATE_READY)
        {
            operatorCode = telManager.getSimOperator();
        }
        else
        {
            operatorCode = "";
        }
        
        // Find out the language
        String localeCode = mContext.getResources().getConfiguration().locale.getLanguage();
        
        // Find out the artist/album/track search strings
        StringBuilder searchBuilder = new StringBuilder();
        try
        {
            if(StringUtils.hasChars(artistName))
            {
                searchBuilder.append("&artist=" + URLEncoder.encode(artistName, "UTF-8"));
            }
            if(StringUtils.hasChars(albumName))
            {
                searchBuilder.append("&album=" + URLEncoder.encode(albumName, "UTF-8"));
            }
            if(StringUtils.hasChars(songTitle))
            {
                searchBuilder.append("&title=" + URLEncoder.encode(songTitle, "UTF-8"));
            }
        }
        catch(UnsupportedEncodingException e)
        {
            // Will not happen
        }
        
        // Build the Url
        StringBuilder buildUrl = new StringBuilder();
        buildUrl.append(STORE_URL + "code=" + operatorCode + "&wifi=" + wifiActiveStatus + "&lang=" + localeCode);
        if(searchBuilder.length() > 0)
        {
            buildUrl.append(searchBuilder);
        }
        
        return new Intent(Intent.ACTION_VIEW, Uri.parse(buildUrl.toString()));            
    }
    
    @Override
    public MediaStoreAPI getMediaStoreAPI()
    {
        return mStoreAPI;
    }
      
    /**
     * Store api for the web store, it returns the searched track itself as the only result
     */
    public static class WebStoreAPI implements MediaStoreAPI
    {
        private TelephonyManager mTelManager;
        
        /**
         * Create a Web Store API for this provider
         */
        public WebStoreAPI(Context context)
        {
            mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        
        /**
         * If there is a sim card connected, return the current track as purchasable
         */
        @Override
        public List<SongInfo> getTracks(final String artistName, final String albumName, final String songTitle) throws Exception
        {
            SongInfo result = new SongInfo();
            result.album = albumName;
            result.title = songTitle;
            result.artist = artistName;
            result.purchasable = mTelManager.getSimState() == TelephonyManager.SIM_STATE_READY;
            List<SongInfo> resultList = new ArrayList<SongInfo>(1);
            resultList.add(result);
            return resultList;
        }

        @Override
        public List<AlbumInfo> getAlbums(String artist, String album)
        {
            return null;
        }

        @Override
        public SongInfo getTrack(String storeId)
        {
            return null;
        }

        @Override
        public AlbumInfo getAlbum(String albumId)
        {
            return null;
        }
    }
}
