package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.store.MediaStoreParams;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.player.MediaPlayerHelper;
import com.pelvazo.lyricplayer.library.R;

/**
 * Helper class to show the different purchase screen, using the activity and
 * media store specified
 */
public class MediaStoreScreenHelper
{
    /** Reference to the activity used to open the purchase screens */
    private MainTabbedActivity mActivity;
    /** Reference to the store provider */
    private MediaStoreProvider mProvider;
    
    /**
     * Create a Store Helper using the specified  media store provider
     * @param activity used to open the purchase screens
     * @param provider used to show the screens
     */
    public MediaStoreScreenHelper(MainTabbedActivity activity, MediaStoreProvider provider)
    {
        mActivity = activity;
        mProvider = provider;
    }
    
    /**
     * Show the purchase for a specific song
     * @param songInfo details about the song
     */
    public void showPurchaseActivity(SongInfo songInfo)
    {
        if(null != mProvider)
        {
            try
            {
                mProvider.showPurchase(mActivity, MediaStoreParams.SongInfoParams.trackParams(songInfo));
            }
            catch(Exception e)
            {
                Log.e("MediaStoreHelper:showSongPurchaseActivity: exception", e);
            }
        }
        else
        {
            Log.e("MediaStoreHelper:showSongPurchaseActivity: provider is null");
        }            
    }
    
    /**
     * Show the purchase for a specific album
     * @param albumInfo details about the album
     */
    public void showPurchaseActivity(AlbumInfo albumInfo)
    {
        if(null != mProvider)
        {
            try
            {
                mProvider.showPurchase(mActivity, MediaStoreParams.AlbumInfoParams.albumParams(albumInfo));
            }
            catch(Exception e)
            {
                Log.e("MediaStoreHelper:showAlbumPurchaseActivity: exception", e);
            }
        }
        else
        {
            Log.e("MediaStoreHelper:showAlbumPurchaseActivity: provider is null");
        }        
    }
    
    /**
     * Show the preview for a specific song id
     * @param storeId identifier for the song
     * @param tag passed on to the preview screen
     */
    public void showSongPreviewActivity(String storeId, String tag)
    {
        if(null != mProvider)
        {
            try
            {
                MediaStorePreviewActivity.showPreview(mActivity.getScreenNavigator(), 
                        MediaStoreParams.IDParams.trackParams(storeId), tag);
            }
            catch(Exception e)
            {
                Log.e("MediaStoreHelper:showSongPreviewActivity: exception", e);
            }
        }
        else
        {
            Log.e("MediaStoreHelper:showSongPreviewActivity: provider is null");
        }
    }
    
    /**
     * Show the preview for the specified song details
     * @param artist for the searched song
     * @param album for the searched song
     * @param title for the searched song
     * @param tag passed on to the preview screen
     * @return true if the preview was shown, false otherwise
     */
    public boolean showSongPreviewActivity(String artist, String album, String title, String tag)
    {
        boolean result = false;
        if(null != mProvider)
        {
            try
            {
                MediaStorePreviewActivity.showPreview(mActivity.getScreenNavigator(), 
                        MediaStoreParams.SearchParams.trackParams(artist, album, title), tag, R.style.Theme_Dialog_light);
                result = true;
            }
            catch(Exception e)
            {
                Log.e("MediaStoreHelper:showSongPreviewActivity: exception", e);
            }
        }
        else
        {
            Log.e("MediaStoreHelper:showSongPreviewActivity: provider is null");
        }
        return result;
    }
    
    /**
     * Show the preview for the specified song details
     * @param songInfo details about the song
     * @param tag passed on to the preview screen
     */
    public void showSongPreviewActivity(SongInfo songInfo, String tag)
    {
        if(null != mProvider)
        {
            try
            {
                MediaStorePreviewActivity.showPreview(mActivity.getScreenNavigator(), 
                        MediaStoreParams.SongInfoParams.trackParams(songInfo), tag);
            }
            catch(Exception e)
            {
                Log.e("MediaStoreHelper:showSongPreviewActivity: exception", e);
            }
        }
        else
        {
            Log.e("MediaStoreHelper:showSongPreviewActivity: provider is null");
        }
    }
    
    /**
     * Show the preview for a song using its context song information
     * @param song lyrics details
     * @param tag passed on to the preview screen
     */    
    public void showSongPreview(Song song, String tag)
    {
        showSongPreview(song.getContextSong(), tag);
    }
    
    /**
     * Play the song from the local media if it is found there, otherwise show the store preview
     * @param songContext context of the song for the given lyrics
     * @param tag passed on to the preview screen
     */
    public void showSongPreview(ContextSong songContext, String tag)
    {
        if(null == songContext)
        {
            Log.e("MediaStoreHelper::showSongPreview: trying to preview a null song!");
        }
        else
        {
            Context appContext = mActivity.getApplicationContext();
            int id = MediaCursorFetcher.getSongIdByTitleOrArtist(appContext, 
                    songContext.getTitle(), songContext.getArtist());
            if (id != -1)
            {
                MediaPlayerHelper helper = mActivity.getMediaPlayerHelper();
                helper.addToQueue(id, 0, 0, 0, 256);
                helper.showMediaPlayer();
            }
            else if (mProvider != null)
            {
                showSongPreviewActivity(songContext.getArtist(), songContext.getAlbum(), songContext.getTitle(), tag);
            }   
        }
    }
}
