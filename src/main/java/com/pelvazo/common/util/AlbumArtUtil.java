/*
 * Looks up album art for a song in two local sources: the album art cache first, then the platform
 * media store, and the first non-null bitmap wins. Only findAlbumArtLocally is public. It logs any
 * exception from either lookup and returns null in that case, so callers see a failure the same
 * way as missing art.
 */
package com.pelvazo.common.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.AlbumArtCacheException;
import com.pelvazo.common.exception.FileCacheException;
import com.pelvazo.common.media.album.AlbumArtCacheManager;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.media.album.MediaStoreLoader;
import com.pelvazo.common.model.Song;

/**
 * This class stores Static methods for fetching album art.
 */
public final class AlbumArtUtil {

	// only statics
	private AlbumArtUtil() {
	}
    
    // ===========================================================================
    //
    // PRIVATE METHODS
    //
    // ===========================================================================


	/**
	 * Static utility method to find any existing album art in the album art
	 * cache.  Possible - although unlikely - that this may block the calling thread. 
	 * @param pSong The song to search album art for.
	 * @param pWidth Requested width.
	 * @param pHeight Requested height.
	 * @return A bitmap containing the album art, or null if none found
	 * @throws FileCacheException
	 * @throws AlbumArtCacheException
	 */
	private static Bitmap findAlbumArtInCache (Song pSong, int pWidth, int pHeight)
	throws FileCacheException, AlbumArtCacheException {
        AlbumArtCacheManager albumCache = new AlbumArtCacheManager();
		// The request carries the song and the target size; a null result from the cache means a
		// miss.
		AlbumArtRequest request = new AlbumArtRequest(pSong, pWidth, pHeight);
		return albumCache.get(request, false);
	}

	/**
	 * Static utility method to find any existing album art in the media store
	 * of the current device, scaled to the requested size if one is given.
	 * @param context Application context.
	 * @param pSong The song to search album art for.
	 * @param pWidth Requested width, or 0 to keep the original size.
	 * @param pHeight Requested height, or 0 to keep the original size.
	 * @return A bitmap containing the album art, or null if none found
	 */
	private static Bitmap findAlbumArtInMediaStore (Context context, Song pSong, int pWidth, int pHeight) {
		// The lookup uses only the song's album id; artist, album and title play no part here.
		Bitmap bmp = MediaStoreLoader.readFromCache(context, pSong.album_id);		
		// A zero in either dimension keeps the stored size; for example, 0 by 200 returns the
		// bitmap unscaled.
		if (bmp != null && pWidth != 0 && pHeight != 0) {
			Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, pWidth, pHeight, true);
			// The original is recycled as soon as the scaled copy exists, so only the returned
			// bitmap may be used afterwards.
			if (scaledBmp != bmp) {
				bmp.recycle();
			}
			bmp = scaledBmp;
		}
		return bmp;
	}
	
	/**
	 * Static utility method to find any existing album art (locally) on the 
	 * current device.  Possible - although unlikely - that this may block the calling thread. 
	 * @param context Application context.
	 * @param pSong The song to search album art for.
	 * @param pWidth Requested width.
	 * @param pHeight Requested height.
	 * @return A bitmap containing the album art, or null if none found
	 */
	public static Bitmap findAlbumArtLocally(Context context, Song pSong, int pWidth, int pHeight) {
		Bitmap bmp = null;
		try {
			bmp = findAlbumArtInCache(pSong, pWidth, pHeight);
			// The media store is tried only on a cache miss.
			if (bmp==null) {
				bmp = findAlbumArtInMediaStore(context, pSong, pWidth, pHeight);
			}
		} catch (Exception e) {
			// A throw from either lookup leaves bmp null: the cache path throws before assigning,
			// and the media store path runs only when bmp is already null.
			Log.e("AlbumArtUtil:findAlbumArtLocally: exception", e);
		}
		return bmp;
	}

}
