/*
 * Static helpers for the tag editor: one turns a five-flag song-type array into a readable label,
 * and the others replace or clear cached album art through AlbumArtCacheManager, then evict the
 * matching in-memory copy via AlbumArtController.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.AlbumArtCacheException;
import com.pelvazo.common.exception.FileCacheException;
import com.pelvazo.common.media.album.AlbumArtCacheManager;
import com.pelvazo.common.media.album.AlbumArtController;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.lyricplayer.android.R;

public class Helper {
	
	public static String getSongTypeAsString(Context context, boolean[] rawSongtypes)
	{
		String songtypeString = "";
		
		// Make string representation from boolean array
		if ((rawSongtypes != null) && (rawSongtypes.length == 5))
		{	
			Resources resources = context.getResources();
			if (rawSongtypes[0])
				songtypeString += resources.getString(R.string.song_type_alarm);
			if (rawSongtypes[1])
				songtypeString += (songtypeString.length() == 0 ? "" : " | ") + resources.getString(R.string.music);
			if (rawSongtypes[2])
				songtypeString += (songtypeString.length() == 0 ? "" : " | ") + resources.getString(R.string.song_type_notification);
			if (rawSongtypes[3])
				songtypeString += (songtypeString.length() == 0 ? "" : " | ") + resources.getString(R.string.song_type_podcast);
			if (rawSongtypes[4])
				songtypeString += (songtypeString.length() == 0 ? "" : " | ") + resources.getString(R.string.song_type_ringtone);
		}
		return songtypeString;
	}
	
	public static boolean setAlbumArt(Context context, String filePath, AlbumArtRequest oldInfo, AlbumArtRequest newInfo, int origin) {
		boolean res = false;
		if (filePath == null || filePath.length() == 0) return false;
		// Delete any previously cached art first, then put the new art into the cache.
	    AlbumArtCacheManager aacm = new AlbumArtCacheManager();
		try {
			aacm.delete(oldInfo);
			// The memory copy of the old art is evicted only after put reports success; if put
			// returns false or throws, res stays false and the old in-memory art is kept.
			if (true == (res = aacm.put(newInfo, filePath, origin))) {
				AlbumArtController.removeMemCachedArt(oldInfo);
			}
		} catch (FileCacheException e) {
		} catch (AlbumArtCacheException e) {
		} catch (Exception e) {
			Log.d("Helper.setAlbumArt", e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.d("Helper.setAlbumArt", e.getMessage());
			// Running out of memory is also reported to the user by a toast, while other
			// exceptions are only logged or ignored.
			Toast.makeText(context, R.string.error_albumart_set, Toast.LENGTH_LONG).show();
		}
		return res;
	}
	
	public static boolean setDefaultAlbumArt(AlbumArtRequest request) {
		boolean res = false;
		if (request == null) return res;
		// Delete any previously cached art.
	    AlbumArtCacheManager aacm = new AlbumArtCacheManager();
		try {
			aacm.delete(request);
			AlbumArtController.removeMemCachedArt(request);
			res = true;
		} catch (FileCacheException e) { }
		return res;
	}
}
