/*
 * Loads the album cursor for one artist id and an optional text filter on the loader's background
 * thread. It returns null when there is no cursor or the query fails.
 */
package com.pelvazo.lyricplayer.android.library;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoaderEx;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaCursorFetcher;

public class AlbumCursorLoader extends CursorLoaderEx {
    
    private int mArtistId;
    private String mFilter;

    public AlbumCursorLoader(Context context, int artistId, String filter) {
        super(context);
        mArtistId = artistId;
        mFilter = filter;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;

        try {
            cursor = MediaCursorFetcher.getAlbums(getContext(), mArtistId, mFilter);
            if( cursor == null ) {
                Log.d("AlbumCursorLoader::loadInBackground: [artistId=" + mArtistId + ", filter[" + mFilter + "]] no cursor");
                return null;
            }
            // run the query here, on the loader thread
            cursor.getCount();

            // Clearing cursor before returning stops the finally block from closing the cursor
            // handed back to the caller.
            Cursor retCursor = cursor;
            cursor = null;
            return retCursor;

        } catch (Throwable e) {
            // Any throwable is logged and turned into a null result. The finally block closes a
            // cursor that was opened before the failure.
            Log.e("AlbumCursorLoader::loadInBackground: [artistId=" + mArtistId + ", filter[" + mFilter + "]] failed", e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

}
