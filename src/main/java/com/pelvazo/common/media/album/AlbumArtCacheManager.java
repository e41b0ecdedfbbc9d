/*
 * Keeps album art bitmaps in a process-wide map keyed by each request's cache id, filled either
 * from the file cache or from the media store. requestAlbumArt tries the file cache first and
 * stores the decoded result at once. Otherwise it registers itself as a listener on the request
 * and asks the MediaStoreLoader, and onRequestComplete stores any non-null bitmap in memory and
 * writes it to the file cache. Both paths raise a flag that hasDataChanged reports once and then
 * clears.
 */
package com.pelvazo.common.media.album;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvazo.common.Log;

import java.util.HashMap;

@Deprecated
public class AlbumArtCacheManager implements AlbumArtRequest.OnRequestCompletedListener {

	/**
	 * Static, so every instance reads and writes the same map; it has no size limit and nothing
	 * here removes entries.
	 */
	private static HashMap<String, Bitmap> mBitmapCache;
	
	private final HashMap<String, Boolean> mCurrentRequests;
	/**
	 * Set whenever a bitmap is put into mBitmapCache; read and reset only by hasDataChanged.
	 */
	private boolean mDataChanged = false;
	
	private final FileCacheManager mFileCacheManager;
	private final MediaStoreLoader mMediaStoreLoader;
	
	static {
		mBitmapCache = new HashMap<String, Bitmap>();
	}
	
	public AlbumArtCacheManager(Context context) {
		mCurrentRequests = new HashMap<String, Boolean>();
		mFileCacheManager = new FileCacheManager();
		mMediaStoreLoader = new MediaStoreLoader(context);
	}
	
	/*
	 * interface
	 */
	
	public boolean isMemCached(final AlbumArtRequest request) {
		return mBitmapCache.containsKey(request.getCacheId());
	}
	
	public Bitmap getMemCached(final AlbumArtRequest request) {
		return mBitmapCache.get(request.getCacheId());
	}
	
	/**
	 * Request lookup for the album art bitmap specified by the AlbumArtRequest.
	 * To be notified of a result call request.addRequestListener. This will
	 * cause this manager to be added as a listener.
	 */
	public void requestAlbumArt(final AlbumArtRequest request) {
		// Returns without doing anything when the cache id is already a key in mCurrentRequests.
		if(mCurrentRequests.containsKey(request.getCacheId())) {
			return;
		} else if(mFileCacheManager.isCached(request)) {
			Log.d("DEBUGDEBUG", "loading bitmap from fs cache");
			mBitmapCache.put(request.getCacheId(), mFileCacheManager.readFromCache(request));
			mDataChanged = true;
			mCurrentRequests.remove(request.getCacheId());
			return;
		}
		if(request.getMediaStoreCache() != null) {
			Log.d("DEBUGDEBUG", "requesting art from media store for: " + request.getAlbum());
			// Registered before the lookup starts, so onRequestComplete can receive the result
			// when the request notifies its listeners.
			request.addRequestListener(this);
			mMediaStoreLoader.readFromCache(request);
		}
	}
	
	public static AlbumArtRequest initRequest(int albumId, String artist, String album, int width, int height) {
		return new AlbumArtRequest(albumId, artist, album, width, height);
	}
	

	/**
	 * Implements OnRequestCompletedListener
	 */
	
	@Override
	public void onRequestComplete(final AlbumArtRequest request, final Bitmap bitmap) {
		if(bitmap != null) {
			Log.d("DEBUGDEBUG", "loading bitmap from media store cache");
			mCurrentRequests.remove(request.getCacheId());
			mBitmapCache.put(request.getCacheId(), bitmap);
			mDataChanged = true;
			mFileCacheManager.writeToCache(request, bitmap);
		}
	}
	
	/**
	 * Read-and-clear: after one change, two calls in a row return true, then false.
	 */
	public boolean hasDataChanged() {
		if(mDataChanged) {
			mDataChanged = false;
			return true;
		} else {
			return false;
		}
	}

	public void shutdown() {
	}

}
