/*
 * Searches a media store on a background thread for songs, either fetching one track by store id
 * or searching by artist, album and title. A name search drops results lacking artist or title,
 * narrows the rest through the store helper, can also remove songs already held, and sorts them by
 * name. The provider's API is read on every search, and with no provider or API the task returns
 * an empty list.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;
import android.text.TextUtils;

import com.pelvazo.common.Assert;
import com.pelvazo.common.Log;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.store.MediaStoreProvider;
import com.pelvazo.common.store.model.TracksByNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Async task that fetches a list of SongInfo independent of the store selected, and filters them
 * There is also a sorting based on the title of the song, it also filters out songs 
 * missing artist name or title. It can also filter out existing media
 */
public class MediaStoreSearchSongsTask extends MediaStoreSearchTask<SongInfo>
{
    private MediaStoreHelper mStoreHelper;
    private MediaStoreProvider mStoreProvider;
    
    
    /**
     * The public constructors build either a name search, with a null id, or an id lookup, with
     * null name fields and no filtering of existing songs; search() picks its branch by whether
     * mId is empty.
     */
    public static class Params extends MediaStoreSearchTask.Params<SongInfo>
    {
        public final String mArtist;
        public final String mAlbum;
        public final String mSongTitle;

        private Params(Listener<SongInfo> listener, String id, boolean filterExisting, 
                String artist, String album, String songTitle)
        {
            super(listener, id, filterExisting);
            mArtist = artist;
            mAlbum = album;
            mSongTitle = songTitle;
        }
        
        public Params(Listener<SongInfo> listener, boolean filterExisting, String artist, String album, String songTitle)
        {
            this(listener, null, filterExisting, artist, album, songTitle);
        }
        
        public Params(Listener<SongInfo> listener, String id)
        {
            this(listener, id, false, null, null, null);
        }
    }
    
    
    public MediaStoreSearchSongsTask(Context context, MediaStoreHelper storeHelper, MediaStoreProvider storeProvider)
    {
        super(context);
        mStoreHelper = storeHelper;
        mStoreProvider = storeProvider;
    }
    
    @Override
    protected List<SongInfo> search(MediaStoreSearchTask.Params<SongInfo> params) throws Exception
    {
        List<SongInfo> result = null;

        // When the check fails the method returns null, which the base task hands to the listener
        // as the result.
        if (!Assert.ASSERT(params instanceof MediaStoreSearchSongsTask.Params))
        {
            return result;
        }

        MediaStoreSearchSongsTask.Params searchParams = (MediaStoreSearchSongsTask.Params) params;
        
        if (mStoreProvider != null && mStoreProvider.getMediaStoreAPI() != null)
        {
            MediaStoreProvider.MediaStoreAPI storeAPI = mStoreProvider.getMediaStoreAPI();
            if (TextUtils.isEmpty(searchParams.mId))
            {
                result = storeAPI.getTracks(searchParams.mArtist, searchParams.mAlbum, searchParams.mSongTitle);
                
                // A cancellation during the store call discards whatever came back.
                if (isCancelled())
                {
                    result = null;
                }
                else if (result != null && result.size() > 0)
                {
                    // filter out tracks missing information
                    for(int i = result.size()-1; i>= 0; i--)
                    {
                        // Walking from the last index down means remove(i) only shifts elements
                        // already checked; in a list of five, removing index 3 moves index 4 into
                        // slot 3, which was visited before.
                        SongInfo songInfo = result.get(i);
                        if(TextUtils.isEmpty(songInfo.artist) || TextUtils.isEmpty(songInfo.title))
                        {
                            result.remove(i);
                        }
                    }
                    
                    // The helper's return value replaces result, so the sort and log below act on
                    // the filtered list; a null return would make the sort throw, and the base
                    // task would then log the exception and deliver null.
                    result = mStoreHelper.filterSongs(searchParams.mArtist, searchParams.mAlbum, searchParams.mSongTitle, result, 1);
                    
                    if(searchParams.mFilterExisting)
                    {
                        result = mStoreHelper.filterExistingSongs(result, 0);
                    }
                    // Sorting runs after filtering, so only the surviving tracks are ordered.
                    Collections.sort(result, new TracksByNameComparator());                
                    Log.d("MediaStoreSearchSongsTask: " + result.size() + " songs found for " + 
                        searchParams.mArtist + "/" + searchParams.mAlbum + "/" + searchParams.mSongTitle);
                    
                }
                else
                {
                    // Reached for a null or empty store response, which is passed on unchanged.
                    Log.d("MediaStoreSearchSongsTask: no songs found for " + 
                            searchParams.mArtist + "/" + searchParams.mAlbum + "/" + searchParams.mSongTitle);
                }
            }
            else
            {
                // Single track needed
                SongInfo songInfo = storeAPI.getTrack(searchParams.mId);
                // A track that is not found leaves result null rather than an empty list.
                if (songInfo != null)
                {
                    result = new ArrayList<SongInfo>();
                    result.add(songInfo);
                }
            }
        }
        else
        {
            // With no provider or API the result is an empty list, unlike the null returned on a
            // failed lookup or cancellation.
            result = new ArrayList<SongInfo>();
        }

        return result;
    }
    
}
