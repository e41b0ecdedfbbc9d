/*
 * Loads a songs cursor on a worker thread for an album, artist, playlist and filter combination.
 * The pseudo playlist id -542546 switches to the recently added query. The cursor is filled before
 * being returned, and any failure or missing cursor gives null.
 */
package com.pelvazo.lyricplayer.android.library;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoaderEx;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaCursorFetcher;

public class SongsCursorLoader extends CursorLoaderEx {

	private int mAlbumId;
	private int mArtistId;
	private int mPlaylistId;
	private String mFilter;
	
	/**
	 * The argument order differs from getSongs, which takes album, artist, then playlist.
	 */
	public SongsCursorLoader(Context context, int playlistId, int albumId, int artistId, String filter) {
		super(context);
		mPlaylistId = playlistId;
		mAlbumId = albumId;
		mArtistId = artistId;
		mFilter = filter;
	}
	
    /* Runs on a worker thread */
    @Override
    public Cursor loadInBackground() {
        Cursor c = null;
        try {
        	// recently added pseudo-playlist
        	if (mPlaylistId == -542546) {
        		// Album, artist and filter are ignored for the recently added query.
        		c = MediaCursorFetcher.getRecentlyAdded(getContext( ), null);	
        	} else {
        		c = MediaCursorFetcher.getSongs(getContext( ), mAlbumId, mArtistId, mPlaylistId, mFilter);	
        	}
            if (c == null) { // no media
                Log.d("SongsCursorLoader::loadInBackground: [plId=" + mPlaylistId + 
                		", artistId=" + mArtistId + ", albumId=" + mAlbumId + ", filter[" + mFilter + "]] no cursor");
                return null;
            }
        	
            // Ensure the cursor window is filled
            c.getCount();
    
            // hand the cursor over to the caller so it is not closed below
            Cursor out = c;
            // Clearing c hands ownership to the caller, so the finally block closes the cursor
            // only on the error path.
            c = null;
            return out;
        } catch (Throwable ex) {
        	Log.e("SongsCursorLoader::loadInBackground: [plId=" + mPlaylistId + 
            		", artistId=" + mArtistId + ", albumId=" + mAlbumId + ", filter[" + mFilter + "]] failed", ex);
        	return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    
}
