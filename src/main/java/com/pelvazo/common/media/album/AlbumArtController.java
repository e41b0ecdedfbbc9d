/*
 * Fetches album art by trying the file cache, then the media store, then a network service, with
 * each stage allowed or skipped by the request's data mode. A hit is stored in a static memory
 * cache that all controllers share, and the request's listeners are then notified. A fetch runs
 * either on the caller's thread through getLocalArt or on a single worker thread through
 * startAsyncFetch. mCurrentRequest holds the request a FetchJob last started, so cancelAsyncFetch
 * can cancel it as well. Each FetchJob checks for cancellation before every stage.
 */
package com.pelvazo.common.media.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.pelvazo.common.SimpleBitmapCache;
import com.pelvazo.common.concurrent.AndroidThreadFactory;
import com.pelvazo.common.view.AbsAlbumView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AlbumArtController {

	private static final SimpleBitmapCache sBitmapCache;

	private final ExecutorService mThreadPool;
	private final LinkedBlockingQueue<Runnable> mWorkQueue;
	
	private final FileCacheManager mFileCacheManager;
	private final MediaStoreLoader mMediaStoreLoader;
	private final NetworkAlbumArtLoader mNetworkAlbumArtLoader;
	
	private volatile AlbumArtRequest mCurrentRequest;
	
	static {
		sBitmapCache = new SimpleBitmapCache();
		// This one limit applies to the cache shared by every controller instance.
		sBitmapCache.setMaxSize(10000);
	}
	
	public AlbumArtController(final Context context) {
		mWorkQueue = new LinkedBlockingQueue<Runnable>();
		mMediaStoreLoader = new MediaStoreLoader(context);
		mFileCacheManager = new FileCacheManager();
		mNetworkAlbumArtLoader = new NetworkAlbumArtLoader();
		// Core and maximum size are both 1, so jobs run one at a time in submission order. Jobs
		// waiting their turn pile up in the unbounded mWorkQueue. With no core timeout enabled,
		// the 30 second keep-alive does not end the single thread.
		mThreadPool = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, mWorkQueue, new AndroidThreadFactory(10));
	}
	
	/*
	 * interface
	 */
	
	public Bitmap getMemCachedArt(final AlbumArtRequest request) {
		return sBitmapCache.get(request.getCacheId());
	}
	
	public Bitmap getMemCachedArt(final String cacheId) {
		return sBitmapCache.get(cacheId);
	}
	
	public void addToMemoryCache(final String cacheId, final Bitmap bitmap) {
		sBitmapCache.put(cacheId, bitmap);
	}
	
	public Bitmap getLocalArt(final AlbumArtRequest request) {
		request.setDataMode(3);
		// Runs the whole job on the caller's thread and blocks through the disk and media store
		// work. The job's bitmap is null if nothing was found or the request was already
		// cancelled.
		final FetchJob instaRun = new FetchJob(request);
		instaRun.run();
		return instaRun.getBitmap();
	}
	
	public void startAsyncFetch(final AlbumArtRequest request) {
		// submit wraps the job in a Future that is not kept, so an exception thrown inside the job
		// is held there and not reported.
		mThreadPool.submit(new FetchJob(request));
	}
	
	public void cancelAsyncFetch(final AlbumArtRequest request) {
		mWorkQueue.remove(request);
		// A job still waiting in the queue sees this flag at its first check and returns before
		// any lookup.
		request.cancel();
		// Read once into a local so both checks compare against the same request, even if the
		// worker thread moves on meanwhile.
		final AlbumArtRequest current = mCurrentRequest;
		if(current != null && current.equals(request)) {
			// TODO stop the fetch
		}
		if(current != null && current.equals(request)) {
			current.cancel();
		}
	}

	/*
	 * inner classes
	 */
	
	private class FetchJob implements Runnable {
		
		private final AlbumArtRequest _request;
		/**
		 * Stays null until a stage produces a bitmap. On the media store and network paths it
		 * holds the unscaled source, while the memory cache and listeners get the scaled copy.
		 */
		private Bitmap _bitmap = null;
		
		public FetchJob(AlbumArtRequest request) {
			_request = request;
		}
		
		public Bitmap getBitmap() {
			return _bitmap;
		}
		
		@Override
		public void run() {
			if(_request.isCancelled()) {
				return;
			}
			// Also set when the job runs through getLocalArt. It is not cleared when the job ends.
			mCurrentRequest = _request;
			
			if(AbsAlbumView.allowsMode(2, _request.getDataMode())) {
				/*
				 * query the local file cache
				 */
				if(mFileCacheManager.isCached(_request)) {
					Log.d("DEBUGDEBUG", "ALBUM ART IS FS CACHED " + _request.getArtist() + ":" + _request.getAlbum());
					_bitmap = mFileCacheManager.readFromCache(_request);
					// If the file exists but does not decode, control falls through to the media
					// store stage instead of returning.
					if(_bitmap != null) {
						sBitmapCache.put(_request.getCacheId(), _bitmap);
						_request.notifyListeners(_request, _bitmap);
						return;
					}
				}
			}
			
			if(!_request.isCancelled()) {
				if(AbsAlbumView.allowsMode(1, _request.getDataMode())) {
					_bitmap = mMediaStoreLoader.readFromCache(_request);
				}
				if(_bitmap != null) {
					Log.d("DEBUGDEBUG", "GOT ALBUM ART FROM MEDIA STORE " + _request.getArtist() + ":" + _request.getAlbum());
					// Writes the source at full size, then caches and hands out the copy scaled to
					// the request.
					Bitmap cacheBitmap = mFileCacheManager.scaleAndWriteToCache(_request, _bitmap);
					sBitmapCache.put(_request.getCacheId(), cacheBitmap);
					_request.notifyListeners(_request, cacheBitmap);
				} else {
					if(!_request.isCancelled()) {
						// Reached only when the media store stage was skipped or returned null.
						if(AbsAlbumView.allowsMode(4, _request.getDataMode())) {
							_bitmap = mNetworkAlbumArtLoader.readFromNetwork(_request);
						}
						if(_bitmap != null) {
							Log.d("DEBUGDEBUG", "GOT ALBUM ART FROM THE NETWORK STORE " + _request.getArtist() + ":" + _request.getAlbum());
							Bitmap cacheBitmap = mFileCacheManager.scaleAndWriteToCache(_request, _bitmap);
							sBitmapCache.put(_request.getCacheId(), cacheBitmap);
							_request.notifyListeners(_request, cacheBitmap);
						} else {
							Log.d("DEBUGDEBUG", "ALBUM ART WAS NOT FOUND: " + _request.getArtist() + ":" + _request.getAlbum());
						}
					}
				}
			}
		}
		
	}
	
	
}
