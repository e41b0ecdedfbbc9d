package com.pelvazo.lyricplayer.android.library;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoaderEx;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaCursorFetcher;

public class PlaylistCursorLoader extends CursorLoaderEx {

	private String mFilter;
	
	public PlaylistCursorLoader(Context context, String filter) {
		super(context);
		mFilter = filter;
	}
	
    /* Runs on a worker thread */
    @Override
    public Cursor loadInBackground() {
        // c stays non-null only while this method still owns the cursor, so the finally block
        // closes it on every path that does not return it.
        Cursor c = null;
        try {
            c = MediaCursorFetcher.getPlaylists(getContext( ), mFilter);
            if (c == null) { // no media
                Log.d("PlaylistCursorLoader::loadInBackground: [filter[" + mFilter + "]] no cursor");
                return null;
            }
            
            // Ensure the cursor window is filled
            c.getCount();
    
            // hand the cursor over to the caller so it is not closed below
            Cursor out = c;
            // Setting c to null hands ownership of the cursor to the caller, which stops the
            // finally block from closing the returned cursor.
            c = null;
            return out;
        } catch (Throwable ex) {
        	Log.e("PlaylistCursorLoader::loadInBackground: [filter[" + mFilter + "]] failed", ex);
        	return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    
}
