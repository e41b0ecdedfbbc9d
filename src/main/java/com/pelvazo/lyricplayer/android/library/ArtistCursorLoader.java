/*
 * Loads the artist list cursor on the loader's background thread. It passes an optional filter to
 * the media fetcher, and it returns null rather than throwing when the query fails or yields
 * nothing.
 */
package com.pelvazo.lyricplayer.android.library;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoaderEx;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaCursorFetcher;

public class ArtistCursorLoader extends CursorLoaderEx {
	
	private String mFilter;

	public ArtistCursorLoader(final Context context, String filter) {
		super(context);			
		
		mFilter = filter;		
	}	
	
	@Override
	public Cursor loadInBackground() {
		Cursor cursor = null;
		boolean ok = false;
		try {
			cursor = MediaCursorFetcher.getArtists(getContext(), mFilter);
			if (cursor == null) {
				Log.d("ArtistCursorLoader::loadInBackground: [filter[" + mFilter + "]] no cursor");
			} else {
				// Counting the rows makes the query run here on the background thread, and the
				// cursor is kept only after that succeeds.
				cursor.getCount();
				ok = true;
			}
		} catch (final Throwable e) {
			Log.e("ArtistCursorLoader::loadInBackground: [filter[" + mFilter + "]] failed", e);
		} finally {
			if (cursor != null && !ok) {
				cursor.close();
				cursor = null;
			}
		}
		return cursor;
	}
	
}
