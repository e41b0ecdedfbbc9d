package com.pelvazo.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvazo.common.http.AbsDownloadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Use this class to fetch/cache remote bitmaps.
 * The cache is hosted in the "thumbs" cache sub-folder.
 */
public class RemoteImageCache {

    /**
     * Subfolder name passed to CacheUtils.getCacheFolder; all instances share it, with one file
     * per URL.
     */
    private static final String CACHE_FOLDER = "thumbs";
    
    private String mUrl = null;
    private ImgDownloadTask mTask = null;
    // Recache period, 0 - cache forever
    private long mValidPeriod = 0;
    
    /**
     * Cache constructor.
     * @param aUrl Image URL.
     * @param aValidPeriod Time period, in milliseconds, since the last cache update after which a new image
     * will be fetched. Note: any positive value means the image may actually be re-fetched some time later
     * (depends on when the user uses the cache again). 
     */
    public RemoteImageCache(String aUrl, long aValidPeriod) {
        mUrl = aUrl;
        mValidPeriod = aValidPeriod;
    }
    /**
     * Cache constructor. Never re-fetches the image if cached.
     * @param aUrl Image URL.
     */
    public RemoteImageCache(String aUrl) {
        this(aUrl, 0);
    }
    
    /**
     * Prepares the cache. Call this method before using the cache (e.g., typically in your adapter's getView()) and call
     * {@code cancel()} in the {@code Activity/Service}'s {@code onPause()}. If the bitmap is not cached, null is returned.
     * @return The cached image or null.
     */
    public Bitmap prepare() {
        try {
            File cacheFile = getCacheFile();
            long diff = System.currentTimeMillis() - cacheFile.lastModified();
            // A download starts only if none is running and the file is missing or older than the
            // valid period. When the file is missing, lastModified() is 0, so diff is huge, but
            // the exists check already covers that case.
            if(mTask == null && (!cacheFile.exists() || ((mValidPeriod > 0) && (diff > mValidPeriod)))) {
                mTask = new ImgDownloadTask();
                mTask.execute(mUrl);
                Log.d("PelvaZo", "RemoteImageCache: Loading bitmap: " + mUrl);
            }
            // A stale file is still returned while the refresh runs, so the caller shows the old
            // image until the next prepare() call after the download has written the new file.
            if(cacheFile.exists()) {
                return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            }
        }
        catch(Exception e) {
            Log.e("PelvaZo", "RemoteImageCache: Failed to prepare bitmap cache: " + mUrl, e);
        }
        return null;
    }
    
    /**
     * Cancels the currently running request.
     */
    public void cancel() {
        if(mTask != null) {
            ImgDownloadTask t = mTask;
            // mTask is cleared before stopping so the task's own callbacks see that it is no
            // longer current, and a later prepare() can start a new download.
            mTask = null;
            t.stopDownload();
        }
    }
    
    /**
     * Deletes the cache. Note, any currently running request is unaffected (call {@code cancel()} to stop it).
     */
    public void clear() {
        try {
            File cacheFile = getCacheFile();
            if(cacheFile.exists() && !cacheFile.delete()) {
                Log.e("PelvaZo", "RemoteImageCache: Failed to remove bitmap cache: " + mUrl);
            }
        }
        catch(Exception e) {
            Log.e("PelvaZo", "RemoteImageCache: Failed to remove bitmap cache: " + mUrl, e);
        }
    }
    
    private String generateCacheFileName(String aUrl) {
        // The file name is the hex hash of the URL, e.g. a hash of 255 becomes "ff". URLs with
        // equal hashes share one cache file.
        return Integer.toHexString(aUrl.hashCode());
    }
    
    private File getCacheFile() throws IOException {
        return new File(CacheUtils.getCacheFolder(CACHE_FOLDER), generateCacheFileName(mUrl));
    }
    
    private void cacheBimap(byte[] aData) {
        // Any old file is removed first; if the write below then fails, the cache is left empty
        // instead of holding the old image.
        clear();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(getCacheFile());
            fOut.write(aData);
            fOut.flush();
        }
        catch(Exception e) {
            Log.e("PelvaZo", "RemoteImageCache: Failed to cache bitmap: " + mUrl, e);
        }
        finally {
            if(fOut != null) {
                try {
                    fOut.close();
                }
                catch(Exception e) {}
            }
        }
    }
    
    /**
     * This class fetches a remote bitmap
     */
    private class ImgDownloadTask extends AbsDownloadTask {

        @Override
        protected void onCancelled() {
            // The task clears mTask only if it is still the current task, so a finished or
            // cancelled old task never drops a newer one.
            if(mTask == this) {
                mTask = null;
            }
        }

        @Override
        protected void onResults(Boolean result) {
            if(mTask == this) {
                mTask = null;
            }
        }

        @Override
        protected void processInputStream(InputStream aStream, long aSize) {
            ByteArrayOutputStream oStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            try {
                // The whole body is buffered in memory before writing, so a read error leaves the
                // existing cache file untouched.
                while((read = aStream.read(buffer)) != -1) {
                    oStream.write(buffer, 0, read);
                }
            }
            catch(Exception e) {
                Log.e("PelvaZo", "Failed to read stream: " + mUrl, e);
                return;
            }
            cacheBimap(oStream.toByteArray());
        }
        
    }
}
