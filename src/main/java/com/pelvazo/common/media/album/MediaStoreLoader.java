/*
 * Finds the album art file path that the Android media store records for an album id and decodes
 * that file. While no path is known, it queries again once per second, up to the request's retry
 * count. It returns null when the id is 0 or when every try still finds no path; otherwise it
 * returns what the decode returns.
 */
package com.pelvazo.common.media.album;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvazo.common.util.BitmapUtil;

public class MediaStoreLoader {

	private final Context mContext;
		
	private static final int RETRY_SLEEP_MILLIS = 1000;
	
	public MediaStoreLoader(final Context context) {
		mContext = context;
	}
	
	/*
	 * interface
	 */
	
	public Bitmap readFromCache(final AlbumArtRequest request) {
		// An album id of 0 is treated as having no art, and no query is made.
		if(request.getAlbumId() == 0) {
			return null;
		}
		
		String fileName = getAlbumArtFileName(request.getAlbumId());
		int retryNum = 0;
		// With a retry count of 3, this makes up to four queries and sleeps up to three seconds,
		// blocking the calling thread.
		while(retryNum < request.getMediaStoreRetryCount() && fileName == null) {
			try {
				Thread.sleep(RETRY_SLEEP_MILLIS);
			} catch (InterruptedException ignore) {}
			fileName = getAlbumArtFileName(request.getAlbumId());
			retryNum++;
		}
		if(fileName == null) {
			return null;
		} else {
			return BitmapUtil.decode565(fileName);
		}
	}
	
	/*
	 * private
	 */
	
	private String getAlbumArtFileName(int albumId) {
		final Uri albumArtUri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId);
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = null;
		try {
			// Queries the single row for this album, fetching only the ALBUM_ART column. That
			// value may be null when the media store has no art, and it is what drives the
			// retries.
			cursor = cr.query(albumArtUri, new String[] { MediaStore.Audio.AlbumColumns.ALBUM_ART }, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART));
			}
		} catch(Exception e) {
			Log.e("PelvaZo", "MediaStoreLoader: Failed to read album art, id = " + albumId, e);
		} finally {
			try {
				if(cursor != null) {
					cursor.close();
				}
			} catch(Exception e) {
				Log.e("PelvaZo", "MediaStoreLoader: Failed to close cursor", e);
			}
		}
		return null;
	}
}
