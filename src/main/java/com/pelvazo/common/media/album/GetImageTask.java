/*
 * Loads one remote image for one or more ImageRequest objects that share a URI, preferring the
 * copy held in ImageStore and otherwise fetching it over HTTP with validators built from that
 * copy. Transient failures are retried, and a download is written back to the store only after it
 * decodes. loadBitmap builds a TaskResult, which b() returns; a() takes a TaskResult, puts its
 * bitmap into BitmapCache and passes it to every request's listener. Callers can add requests
 * through addRequest until the task is cancelled. The request list and the cancelled flag are read
 * under the task's lock, and loading stops at each check once every request is detached.
 */
package com.pelvazo.common.media.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.cache.ImageStore;
import com.pelvazo.common.cache.ImageStoreEntry;
import com.pelvazo.common.image.ImageLoadListener;
import com.pelvazo.common.image.ImageRequest;
import com.pelvazo.common.http.CacheValidators;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.http.HttpUtils.NetworkRequestStatus;
import com.pelvazo.common.http.NetworkResult;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.view.BitmapCache;

import java.util.ArrayList;

final class GetImageTask extends android.support.v4.content.a {
	
	private static final String TAG = "RemoteImageLoader::TaskGetImage";

	/**
	 * Caps back-to-back retries of one request: the check retry + 1 < MAX_RETRIES lets retry 0 and
	 * 1 repeat and stops at 2. A not-modified answer with an unreadable stored copy resets the
	 * counter, so the total number of requests can exceed three.
	 */
	private static final int MAX_RETRIES = 3;
	
	private RemoteImageLoader loader;
	private final ImageStore imageStore;
	private final BitmapCache bitmapCache;

	/**
	 * The first request sets the URI, cache duration and decode options here, and the cache type
	 * and key in a(); addRequest accepts only requests that ImageRequest.sameTarget matches
	 * against it.
	 */
	private final ArrayList<ImageRequest> requests;
	private final String uri;
	private final long cacheDuration;
	private final BitmapFactory.Options decodeOptions;

	/**
	 * Null means there is no usable stored copy: the network call is then unconditional, and there
	 * is no fallback to the stored copy and no removal of it.
	 */
	private CacheValidators cacheInfo;
	private boolean cancelled;

	public GetImageTask(final RemoteImageLoader loader, final ImageRequest request) {
		this.loader = loader;
		this.imageStore = loader.storage;
		this.bitmapCache = loader.cache;
		requests = new ArrayList<>();
		requests.add(request);
	    uri = request.getUri();
	    // Clamped to at least 1, so a request duration of 0 or -5 reaches writeCacheHeaders as 1.
	    cacheDuration = Math.max(1, request.getCacheDuration());
	    decodeOptions = request.getDecodeOptions();
	}
	
	@Override
    protected final void a(final Object result_) {
	    final TaskResult<Bitmap> result = (TaskResult<Bitmap>) result_;
	    
        // When c() is true, this does nothing: no onCompleted call, no cache write and no listener
        // call.
        if(!c()) {
        	loader.onCompleted(this);
        	
        	// A null result gives a null bitmap, and listeners below are still called with null,
        	// so a failed load still reaches them.
        	final Bitmap bitmap = result != null ? result.result : null;
        	
        	// If every request detached during the load, no one will use the bitmap, so it is
        	// recycled instead of cached.
        	if(isAllCanceled()) {
        		if(bitmap != null) {
        			bitmap.recycle();
        		}
        	} else {
	        	if(bitmap != null) {
	        		// Only the first request's type and key index the cache entry, because every
	        		// added request shares its target.
	        		final ImageRequest first = requests.get(0);
	        		bitmapCache.put(first.getType(), first.getKey(), bitmap);
	        	}
	        	
	        	for(final ImageRequest request : requests) {
	        		final ImageLoadListener listener = request.getListener();
	        		if(listener != null) {
	        			listener.onImageLoaded(request, bitmap);
	        		}
	        	}
			}
        }
	}

	@Override
	protected final Object b() {
	    return loadBitmap();
	}
	
	private TaskResult<Bitmap> loadBitmap() {
        Bitmap bitmap = null;
        // The outer loop always ends after one pass. It lets every check break to the single
        // return with whatever bitmap is set, and any Throwable returns a TaskResult holding it
        // instead.
        for(;;) {
	        try {
	            if(isAllCanceled()) {
	            	Log.debug(TAG + "::doInBackground: canceled before actual start[" + uri + "]");
	                break;
	            }
	
	            if(TextUtils.isEmpty(uri)) {
	        		Log.debug(TAG + "::doInBackground: no URI");
	        		break;
	            }
	            
	        	// useConditional false means the stored entry may be decoded without asking the
	        	// server at all.
	        	cacheInfo = RemoteImageLoader.toNetworkCacheInfo(imageStore.get(uri));
	        	if(isAllCanceled()) {
	        		Log.debug(TAG + "::doInBackground: canceled after getCacheData[" + uri + "]");
	        		break;
	        	}
	
	        	// decode image from cache if we have both data and decided
	        	// that there's no reason to consider the server
	        	if(cacheInfo != null && !cacheInfo.useConditional) {
	            	bitmap = decodeFromCache();
	            	if(bitmap != null) {
	                    break;
	            	}
	            	
	            	// discard cache item if corrupted
	            	cacheInfo = null;
	
	            	if(isAllCanceled()) {
	            		Log.debug(TAG + "::doInBackground: canceled before main[" + uri + "]");
	            		break;
	            	}
	        	}
	
	        	// retry at most three times
	        	for(int retry = 0;;) {
		
	        		// When cacheInfo is set, the request carries its validators. The retry count
	        		// is passed along as well.
	        		final NetworkResult result = HttpUtils.getNetworkData(uri, cacheInfo, retry);
	
		        	if(isAllCanceled()) {
		        		Log.debug(TAG + "::doInBackground: canceled after getNetworkData[" + uri + "] at retry " + retry);
		        		break;
		        	}
	        		
	        		// The server reports that the stored bytes are still current. If they fail to
	        		// decode, decodeFromCache has already deleted them, and the loop starts over
	        		// without validators to fetch a full copy.
	        		if(result.status == NetworkRequestStatus.SUCCEEDED_NOT_MODIFIED) {
	        			bitmap = decodeFromCache();
	        			if(bitmap != null) {
	        				break;
	        			} else {
	        				if(isAllCanceled()) {
	        		    		Log.debug(TAG + "::doInBackground: canceled after not-modified[" + uri + "] at retry " + retry);
	        		    		break;
	        				}
	        				
	        				// cache error - retry after ignoring cache
	        				cacheInfo = null;
	        				// start over from the first attempt
	        				retry = 0;
	        				// Example: an unreadable stored copy at retry 2 sends the next request
	        				// unconditionally as retry 0, so up to three more requests can follow.
	        				continue;
	        			}
	        		}
	        		
	        		if(result.data != null) {
                        // The bytes are stored only after they decode, so content that does not
                        // decode is never written.
                        bitmap = RemoteImageLoader.decodeNetworkData(result.data, decodeOptions);
	                    if(bitmap != null) {
	                    	// update cache
	                    	final ImageStoreEntry entry = new ImageStoreEntry();
	                    	entry.uri = uri;
	                    	RemoteImageLoader.writeCacheHeaders(entry, result, cacheDuration);
	                    	imageStore.put(entry, null, result.data.toBytes());
	                        break;
	                    } else {
	                    	if(isAllCanceled()) {
	            	    		Log.debug(TAG + "::doInBackground: canceled after bad network data[" + uri + "] at retry " + retry);
	            	    		break;
	                    	}
	                    	
	                    	// invalid network content - remove it from cache (if any)
	                    	if(cacheInfo != null) {
	                            imageStore.remove(uri);
	                    	}
	                    	
	                    	break;
	                    }
	                } else if(result.status == NetworkRequestStatus.FAILED_CODE && (result.statusCode == 404 || result.statusCode == 204)) {
	                	Log.debug(TAG + "::doInBackground: got[" + uri + "] http=" + result.statusCode + "- not found - at retry " + retry);
	                	// remove remote resource from cache
	                	if(cacheInfo != null) {
	                        imageStore.remove(uri);
	                	}
	                	
	                	break;
	                } else if(result.status == NetworkRequestStatus.FAILED_EXCEPTION || result.statusCode == 500) {
	                    if(retry + 1 < MAX_RETRIES) {
	                        Log.debug(TAG + "::doInBackground: got[" + uri + "] st=" + result.status + " http=" + result.statusCode + " at retry " + retry + " - will retry ");
	                        retry++;
	                        continue;
	                    }
	                }
	                
	                Log.debug(TAG + "::doInBackground: got[" + uri + "] st=" + result.status + " http=" + result.statusCode + " - no data - at retry " + retry + " - that's enough");
	                
	                // fallback to existing cache if any
	                if(cacheInfo != null) {
	                    bitmap = decodeFromCache();
	                }

	                break;
	            }
				
				// the outer loop runs only once
	            break;
	        } catch (Throwable t) {
	        	Log.verboseWithThrowable(TAG + "::doInBackground: failed", t);
	        	return new TaskResult<Bitmap>(t);
	        }
        }
            
        return new TaskResult<Bitmap>(bitmap);
    }

	/**
	 * Returns true when cancelled is set or no request is still attached, and then sets cancelled
	 * so addRequest refuses later requests. It is synchronized so that it sees requests added
	 * through addRequest from another thread.
	 */
	private synchronized boolean isAllCanceled() {
		if(cancelled) {
			return true;
		} else {
			for(final ImageRequest request : requests) {
				if(!request.isDetached()) {
					return false;
				}
			}
			cancelled = true;
			return true;
		}
	}
	
	/**
	 * Returns false when the task is cancelled or the request has another target. On success, the
	 * request gets the same bitmap and listener call in a().
	 */
	public final synchronized boolean addRequest(final ImageRequest request) {
		if(cancelled || !ImageRequest.sameTarget(request, requests.get(0))) {
			return false;
		}
		requests.add(request);
		return true;
	}
	
    /**
     * Decodes the stored bytes with the first request's options. A missing or empty entry returns
     * null and leaves the store as it is. Bytes that fail to decode, whether decodeByteArray
     * returns null or throws, are removed so that later loads fetch them again.
     */
    private Bitmap decodeFromCache() {
        Bitmap bitmap = null;
        final byte[] cachedData = imageStore.get(uri, null);
        
        if (cachedData != null && cachedData.length > 0) {
            try {
                bitmap = BitmapFactory.decodeByteArray(cachedData, 0, cachedData.length, decodeOptions);
                if(bitmap == null) {
                	Log.debug(TAG + "::decodeDataFromCache: decodeByteArray failed");                	
                }
            } catch (Throwable t) {
            	Log.verboseWithThrowable(TAG + "::decodeDataFromCache: decodeByteArray failed", t);
            }
            
            if(bitmap == null) {
            	Log.debug(TAG + "::decodeDataFromCache: bad cache item[" + uri + "] will be deleted");
                imageStore.remove(uri);
            }
        } else {
        	Log.debug(TAG + "::decodeDataFromCache: no data");
        }
        
        return bitmap;
    }
}
