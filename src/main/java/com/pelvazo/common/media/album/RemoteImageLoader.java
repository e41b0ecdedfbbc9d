/*
 * Loads bitmaps from URLs in the background through three layers: the BitmapCache in memory, a
 * GenericStorageCache on storage keyed by URL, and the network through HttpUtils. postRequest
 * answers at once from memory; on a miss it attaches the request to a pending TaskGetImage holding
 * an equal request, or starts a new task on a shared thread pool. Each task reads the stored
 * copy's ETag or Last-Modified, sends a conditional or full fetch, and writes fresh bytes back to
 * storage. On completion it puts the bitmap into memory and notifies the listener of every joined
 * request. mPending has no lock, so postRequest and task completion depend on running on one
 * thread.
 */
package com.pelvazo.common.media.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.cache.GenericStorageCache;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.loader.GenericImageLoader;
import com.pelvazo.common.view.BitmapCache;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.apache.http.HttpStatus;

public class RemoteImageLoader implements GenericImageLoader {
    
    private static final int THREAD_COUNT = 10;
    private static final int WORK_QUEUE_CAPACITY = 256;
    /**
     * Static, so every loader instance shares it: at most 10 workers and 256 queued tasks, used by
     * both fetch and delete tasks.
     */
    private static final Executor THREAD_POOL_EXECUTOR = AsyncTaskCompat.createThreadPoolExecutor(
        "RemoteImageLoader", THREAD_COUNT, WORK_QUEUE_CAPACITY
    );
    
    private final GenericStorageCache mStorageCache;
    private BitmapCache mBitmapCache;
    /**
     * Fetch tasks that are still running; a request with the same parameters joins one of these
     * instead of starting a second download of the same URL.
     */
    private final ArrayList<TaskGetImage> mPending;
    
    public RemoteImageLoader(BitmapCache bitmapCache, 
            GenericStorageCache storageCache) {
        mBitmapCache = bitmapCache;
        mStorageCache = storageCache;
        mPending = new ArrayList<>();
    }

    public BitmapCache getBitmapCache() {
        return mBitmapCache;
    }

    /**
     * A memory hit returns the bitmap at once and no listener is called; on a miss null is
     * returned and the listener receives the result later.
     */
    @Override
    public Bitmap postRequest(Request request) {
        Bitmap out = mBitmapCache.get(request.getBitmapType(), request.getCacheId());
        if (out == null) {
            final int cnt = mPending.size();
            int idx = 0;
            // Takes the first pending task whose first request matches this one apart from the
            // listener; idx stays below cnt only when a join succeeded.
            while (idx < cnt) {
                if (mPending.get(idx).join(request)) {
                    break;
                }
                idx++;
            }
            // Example: with two pending tasks and no match, idx ends at 2, so a third task is
            // started and queued.
            if (idx >= cnt) { // new job
                TaskGetImage task = new TaskGetImage(this, request);
                task.executeOnExecutor(THREAD_POOL_EXECUTOR);
                mPending.add(task);
            }
        }
        return out;
    }
    
    /**
     * Remove the task when it is completed; no need to lock - single-threaded logic
     * @param task - task to remove
     */
    private void onGettingImageCompleted(TaskGetImage task) {
        // Called from onPostExecute before listeners run, so an identical request made afterwards
        // starts a new task rather than joining one that has finished.
        mPending.remove(task);
    }
            
    /**
     * Delete the bitmap image cache (all except memory cache)
     */
    public void deleteImageCache(String uri) {
        if (TextUtils.isEmpty(uri)) {
            Log.d("RemoteImageLoader::deleteImageCache: no URI");
        }
        else {
            // Runs on the same pool as fetches; nothing reports the outcome back to the caller.
            TaskDeleteFromCache task = new TaskDeleteFromCache(this, uri);
            task.executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * Task to clean cache
     */
    private static class TaskDeleteFromCache extends AsyncTaskCompat<Void, Void, TaskResult<Void>> {
        private RemoteImageLoader mOwner;
        private final GenericStorageCache mStorageCache;
        private final String mUri;

        public TaskDeleteFromCache(RemoteImageLoader owner, String uri) {
            mOwner = owner;
            mStorageCache = mOwner.mStorageCache;
            mUri = uri;
        }
        
        /**
         * A storage failure is caught and returned as a failed TaskResult rather than thrown.
         */
        protected TaskResult<Void> doInBackground(Void... params) {
            try {
                if (TextUtils.isEmpty(mUri)) {
                    Log.d("RemoteImageLoader::TaskDeleteFromCache::doInBackground: no uri");
                }
                else {
                    mStorageCache.delete(mUri);
                    Log.d("RemoteImageLoader::TaskDeleteFromCache::doInBackground: deleted cache for["+mUri+"]");
                }
            }
            catch (Throwable exception) {
                Log.e("RemoteImageLoader::TaskDeleteFromCache::doInBackground: failed["+mUri+"]", exception);
                return new TaskResult<Void>(exception);
            }
            return new TaskResult<Void>((Void) null);
        }

        protected void onPostExecute(TaskResult<Void> result) {
            if (isCancelled()) {
            }
        }
    }
    
    /**
     * Task for getting remote image
     */
    private static class TaskGetImage extends AsyncTaskCompat<Void, Void, TaskResult<Bitmap>> {
        /**
         * Total attempts for a thrown exception or an HTTP 500: attempts 0, 1 and 2, then the task
         * gives up.
         */
        private static final int RETRY_COUNT = 3;
        /**
         * Lower bound on the storage expiry period; putNetworkCachedDataToStorageCacheItem adds it
         * to System.currentTimeMillis, so it counts in milliseconds.
         */
        private static final long TIME_EXPIRE_NO_CACHE = 1;
        private RemoteImageLoader mOwner;
        private final BitmapCache mMemoryCache;
        private final GenericStorageCache mStorageCache;
        /**
         * All requests sharing this download; the first one decides the URL, decode options,
         * expiry, memory cache type and key.
         */
        private final ArrayList<Request> mRequests;
        private final String mUri;
        private final long mTimeExpirationDefault;
        /**
         * Validators read from the stored copy; null means there is no usable stored copy and
         * forces a full fetch.
         */
        private HttpUtils.NetworkResourceCachedData mCacheData;
        /**
         * Latched: once every request has been canceled this stays true, even if join is attempted
         * later.
         */
        private boolean mWorkCanceled;
        private final BitmapFactory.Options mDecodeOptions;
        
        public TaskGetImage(RemoteImageLoader owner, Request request) {
            mOwner = owner;
            mStorageCache = mOwner.mStorageCache;
            mMemoryCache = mOwner.mBitmapCache;
            mRequests = new ArrayList<Request>();
            mRequests.add(request);
            mUri = request.getUrl();
            // Example: a request whose expiration is 0 gets 1, a request with 60000 keeps 60000.
            mTimeExpirationDefault = Math.max(TIME_EXPIRE_NO_CACHE, request.getFSCacheExpiration());
            mDecodeOptions = request.getDecodeOptions();
        }
        
        protected TaskResult<Bitmap> doInBackground(Void... params) {
            Bitmap out = null;
            try {
                if (checkWorkCanceled()) {
                    Log.d("RemoteImageLoader::TaskGetImage::doInBackground: canceled before actual start["+mUri+"]");
                }
                else if (TextUtils.isEmpty(mUri)) {
                    Log.d("RemoteImageLoader::TaskGetImage::doInBackground: no URI");
                }
                else {
                    // Only metadata is read here; the bytes are loaded later by
                    // decodeDataFromCache when needed.
                    GenericStorageCache.ItemHeadData cacheHead = mStorageCache.head(mUri);
                    // non-null is returned when cache item exists
                    mCacheData = fetchNetwowkCachedDataFromStorageCacheItem(cacheHead);
                    
                    if (checkWorkCanceled()) {
                        Log.d("RemoteImageLoader::TaskGetImage::doInBackground: canceled after getCacheData["+mUri+"]");
                        return new TaskResult<Bitmap>(out);
                    }
                    else if (mCacheData != null && !mCacheData.mCanOptimize) {
                        // item cached, but no way to ask the server
                        // if the item has expired - will use the cache
                        out = decodeDataFromCache();
                        if (out == null) {
                            // bad cache
                            mCacheData = null; // fall through to the network fetch
                            if (checkWorkCanceled()) {
                                Log.d("RemoteImageLoader::TaskGetImage::doInBackground: canceled before main["+mUri+"]");
                                return new TaskResult<Bitmap>(out);
                            }
                        }
                        else {
                            // use the cached version
                            return new TaskResult<Bitmap>(out);
                        }
                    }
                    
                    // Fall through for:
                    // 1) uncached item - will perform a full fetch
                    // 2) cached - but we can query the server thru timestamp or etag - optimized fetch
                    // 3) cached - but cannot query anything (no timestamp, no etag) and cache is bad - will perform a full fetch
                    int retry = 0;
                    // Leaves only by break; continue is used solely for retrying exceptions and
                    // HTTP 500 while attempts remain.
                    while (true) {
                        // Perform optimized fetch or full fetch
                        HttpUtils.NetworkRequestResult networkData = HttpUtils.getNetworkData(mUri, mCacheData, retry);
                        
                        if (checkWorkCanceled()) {
                            Log.d("RemoteImageLoader::TaskGetImage::doInBackground: canceled after getNetworkData["+mUri+"] at retry "+retry);
                            break;
                        }
                        else if (networkData.mStatus == HttpUtils.NetworkRequestStatus.SUCCEEDED_NOT_MODIFIED) {
                            // The server confirmed the stored copy; if it fails to decode,
                            // decodeDataFromCache has already deleted it and the loop tries again
                            // with a full fetch.
                            out = decodeDataFromCache();
                            if (out != null) {
                                break;
                            }
                            else if (checkWorkCanceled()) {
                                Log.d("RemoteImageLoader::TaskGetImage::doInBackground: canceled after not-modified["+mUri+"] at retry "+retry);
                                break;
                            }
                            else {
                                // recover
                                // NOTE: no "break" - will re-try after deleting cache
                                mCacheData = null;
                                // Resetting the counter gives the full fetch its own set of three
                                // attempts.
                                retry = 0;
                            }
                        }
                        else if (networkData.mData != null) {
                            out = decodeDataFromNetwork(networkData.mData, mDecodeOptions);
                            if (out != null) {
                                // The raw network bytes are stored, not the decoded bitmap,
                                // together with ETag, Last-Modified or an expiry time taken from
                                // the response.
                                GenericStorageCache.ItemHeadData newItem = new GenericStorageCache.ItemHeadData();
                                newItem.mUri = mUri;
                                putNetworkCachedDataToStorageCacheItem(newItem, networkData, mTimeExpirationDefault);
                                mStorageCache.put(newItem, null, networkData.mData.toByteArray());
                            }
                            else if (checkWorkCanceled()) {
                                Log.d("RemoteImageLoader::TaskGetImage::doInBackground: canceled after bad network data["+mUri+"] at retry "+retry);
                            }
                            else {
                                // The server answered but the body does not decode; the old stored
                                // copy is dropped so its validators are not sent on the next
                                // request.
                                if (mCacheData != null) {
                                    // it's is a stale cache - will rebuild
                                    mStorageCache.delete(mUri);
                                }
                            }
                            break; // got an answer from the server - no retry
                        }
                        else if (networkData.mStatus == HttpUtils.NetworkRequestStatus.FAILED_CODE
                                && (networkData.mHttpCode == HttpStatus.SC_NOT_FOUND
                                        || networkData.mHttpCode == HttpStatus.SC_NO_CONTENT)) {
                            // 404 and 204 mean the resource is gone, so any stored copy is stale
                            // and removed.
                            Log.d("RemoteImageLoader::TaskGetImage::doInBackground: got["+mUri+"] http="+networkData.mHttpCode+"- not found - at retry "+retry);
                            // it's is a stale cache - will rebuild
                            if (mCacheData != null) {
                                mStorageCache.delete(mUri);
                            }
                            // the server was reached, so there's nothing to retry
                            break;
                        }
                        else {
                            // Kept so the log reports the attempt that just failed, not the
                            // incremented counter.
                            final int wasRetry = retry;
                            // Only exceptions and HTTP 500 are retried; any other failure code
                            // gives up at once. Example: three exceptions in a row raise retry to
                            // 3, which fails the RETRY_COUNT check.
                            if (networkData.mStatus == HttpUtils.NetworkRequestStatus.FAILED_EXCEPTION
                                    || networkData.mHttpCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                                retry++;
                                if (retry < RETRY_COUNT) { // 2 retries in addition to original attempt
                                    Log.d("RemoteImageLoader::TaskGetImage::doInBackground: got["+mUri+"] st="
                                            +networkData.mStatus+" http="+networkData.mHttpCode+" at retry "+wasRetry
                                            +" - will retry ");
                                    continue;
                                }
                            }
                            Log.d("RemoteImageLoader::TaskGetImage::doInBackground: got["+mUri+"] st="
                                    +networkData.mStatus+" http="+networkData.mHttpCode+" - no data - at retry "+wasRetry
                                    +" - that's enough");
                            // After giving up, a stored copy is still offered; a bad one is
                            // deleted by decodeDataFromCache.
                            if (mCacheData != null) {
                                out = decodeDataFromCache();
                                // it doesn't matter, what out is - we gave it our best and should now leave the slot free for someone else
                            }
                            break;
                        }
                    }
                }
            }
            catch (Throwable exception) {
                // Throwable also covers errors such as out-of-memory during decoding, which then
                // reach onPostExecute as a failed result.
                Log.e("RemoteImageLoader::TaskGetImage::doInBackground: failed", exception);
                return new TaskResult<Bitmap>(exception);
            }
            return new TaskResult<Bitmap>(out);
        }

        protected void onPostExecute(TaskResult<Bitmap> result) {
            if (isCancelled()) {
                return;
            }
            // Removed from mPending first, so a listener that posts the same request again starts
            // a fresh task.
            mOwner.onGettingImageCompleted(this);
            Bitmap image = null;                

            if (result != null) {
                image = result.mData;
            }
            
            // Every request was canceled, so no caller holds the bitmap; it is recycled rather
            // than cached.
            if (checkWorkCanceled()) {
                if (image != null) {
                    image.recycle();
                }
            }
            else {
                
                if (image != null) {
                    // A few assumptions: 
                    // - there is at least one request
                    // - getters of the request all return the same result for all bitmap requests requested same bitmap
                    Request req = mRequests.get(0);
                    // The bitmap is cached once under the first request's key; equalsButListener
                    // makes that key valid for every joined request.
                    mMemoryCache.put(req.getBitmapType(), req.getCacheId(), image);
                }
                
                // Every joined request is notified, with a null image on failure, as long as its
                // listener is still set.
                for (Request req: mRequests) {
                    Listener listener = req.getListener();
                    if (listener != null) {
                        listener.onRequestComplete(req, image);
                    }
                }
            }
        }
        
        /**
         * @return - true if work can be stopped
         */
        private synchronized boolean checkWorkCanceled() {
            boolean out;
            if (mWorkCanceled) {
                out = true;
            }
            else {
                out = true;
                for (Request req: mRequests) {
                    if (!req.isCanceled()) {
                        out = false;
                        break;
                    }
                }
                mWorkCanceled = out;
            }
            return out;
        }
        
        /**
         * Attempt to support request
         * @param request 
         * @return - true if request was joined
         */
        public synchronized boolean join(Request request) {
            boolean out;
            if (mWorkCanceled) {
                out = false;
            }
            else if (Request.equalsButListener(request, mRequests.get(0))) {
                mRequests.add(request);
                out = true;
            }
            else {
                out = false;
            }
            return out;
        }

        /**
         * Decode cached data into a bitmap
         * @return - bitmap if it may be decoded and cache is valid, null otherwise 
         */
        private Bitmap decodeDataFromCache() {
            Bitmap out;
            byte[] data = mStorageCache.get(mUri, null);
            if (data == null || data.length <= 0) {
                Log.d("RemoteImageLoader::TaskGetImage::decodeDataFromCache: no data");
                out = null;
            }
            else {
                // make bitmap
                out = null;
                try {
                    out = BitmapFactory.decodeByteArray(data, 0, data.length, mDecodeOptions);
                    if (out == null) {
                        Log.d("RemoteImageLoader::TaskGetImage::decodeDataFromCache: decodeByteArray failed");
                    }
                }
                catch (Throwable exception) {
                    Log.e("RemoteImageLoader::TaskGetImage::decodeDataFromCache: decodeByteArray failed", exception);
                }
                if (out == null) {
                    Log.d("RemoteImageLoader::TaskGetImage::decodeDataFromCache: bad cache item["+mUri+"] will be deleted");
                    mStorageCache.delete(mUri); // bad cache
                }
            }
            return out;
        }
    }
    
    
    /**
     * Fetch network-cached data to send with data request from a storage-cache item
     * @param cacheHead - storage cache record, may be null
     * @return data to send with request (mCanOptimize is set if the server may be asked 
     *     for cache version), null if there's no cache record
     */
    static HttpUtils.NetworkResourceCachedData fetchNetwowkCachedDataFromStorageCacheItem(GenericStorageCache.ItemHeadData cacheHead) {
        final HttpUtils.NetworkResourceCachedData out;
        if (cacheHead == null) {
            out = null;
        }
        else {
            out = new HttpUtils.NetworkResourceCachedData();
            final String extraEtag = cacheHead.mExtras.get("ETag");
            if (!TextUtils.isEmpty(extraEtag)) {
                out.mEtag = extraEtag;
                out.mCanOptimize = true;
            }
            else {
                final String extraTimeModified = cacheHead.mExtras.get("Last-Modified");
                if (!TextUtils.isEmpty(extraTimeModified)) {
                    final long extraTimeModifiedLong;
                    try {
                        extraTimeModifiedLong = Long.parseLong(extraTimeModified);
                    }
                    catch (Exception exception) {
                        Log.e("RemoteImageLoader::fetchNetwowkCachedDataFromStorageCacheItem: parseLong failed["
                                +extraTimeModified+"]", exception);
                        return out;
                    }
                    if (extraTimeModifiedLong <= 0) {
                        Log.d("RemoteImageLoader::fetchNetwowkCachedDataFromStorageCacheItem: invalid modification time="
                                +extraTimeModifiedLong);
                    }
                    else {
                        out.mTimeModified = extraTimeModifiedLong;
                        out.mCanOptimize = true;
                    }
                }
            }
        }
        return out;
    }
    
    /**
     * Call after finished a background attempt to get the image data from network
     * @param item - item to be changed - must be non-null
     * @param networkData - non-null network data
     */
    static void putNetworkCachedDataToStorageCacheItem(GenericStorageCache.ItemHeadData item, 
            HttpUtils.NetworkRequestResult networkData, long timeExpireDefault) {
        if (item != null && networkData != null) {
            if (!TextUtils.isEmpty(networkData.mEtag)) {
                item.mExtras.put("ETag", networkData.mEtag);
            }
            else if (networkData.mTimeModified > 0) {
                item.mExtras.put("Last-Modified", Long.toString(networkData.mTimeModified));
            }
            else {
                final long now = System.currentTimeMillis();
                item.mTimeExpire = Math.min(now + timeExpireDefault, Math.max(now, networkData.mTimeExpire));
            }
        }
    }
    
    /**
     * Decode network data into the bitmap
     * @param data - data (including it's proper length)
     * @return - bitmap or null on failure
     */
    static Bitmap decodeDataFromNetwork(HttpUtils.ReadData data, BitmapFactory.Options decodeOptions) {
        Bitmap out;
        if (data == null || data.mSize <= 0) {
            Log.d("RemoteImageLoader::decodeDataFromNetwork: no data");
            out = null; // sorry...
        }
        else {
            // make bitmap
            out = null;
            try {
                out = BitmapFactory.decodeByteArray(data.mBuffer, 0, data.mSize, decodeOptions);
                if (out == null) {
                    Log.d("RemoteImageLoader::decodeDataFromNetwork: decodeByteArray failed");
                }
            }
            catch (Throwable exception) {
                Log.e("RemoteImageLoader::decodeDataFromNetwork: decodeByteArray failed", exception);
            }
        }
        return out;
    }
}
