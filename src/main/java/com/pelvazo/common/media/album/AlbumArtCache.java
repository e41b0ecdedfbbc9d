/*
 * Serves album art bitmaps. loadBitmap returns an in-memory hit at once and otherwise queues a
 * GET, while put and export queue their own task types. Tasks are scheduled only on the main
 * thread and grouped into one TaskQueue per artist and album in tasksByKey, and each queue runs
 * its operations on the shared EXECUTOR. Requests with no artist, or with neither album nor title,
 * get a failure callback posted through the handler. encodeImage turns bitmaps into PNG bytes for
 * the image store.
 */
package com.pelvazo.common.media.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.store.ImageStore;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.view.BitmapCache;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;

public final class AlbumArtCache implements AlbumArtProvider {

    /**
     * Shared 1x1 sentinel: operations compare against it by reference to mean the main image was
     * not modified, and never recycle it.
     */
    static final Bitmap PLACEHOLDER_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    static final Executor EXECUTOR = android.support.v4.content.a.a("AlbumArtCache2", 10, 256);

    final Context context;
    final ImageStore store;
    final BitmapCache bitmapCache;
    final UserSession2 twapi;
    /**
     * RGB_565 decoding uses 2 bytes per pixel, half of ARGB_8888, with no alpha.
     */
    final BitmapFactory.Options decodeOptions;
    /**
     * Keyed by artist and album; a TaskQueue removes its own entry once it is idle and empty.
     */
    final LinkedHashMap<CacheKey, TaskQueue> tasksByKey;
    private final Handler handler;

    public AlbumArtCache(Context context, ImageStore store, BitmapCache bitmapCache, UserSession2 twapi) {
        this.context = context;
        this.store = store;
        this.bitmapCache = bitmapCache;
        this.twapi = twapi;
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        this.tasksByKey = new LinkedHashMap<CacheKey, TaskQueue>();
        this.handler = new CacheHandler(this);
    }

    @Override
    public final Bitmap loadBitmap(AlbumArtRequest r) {
        Bitmap data = null;

        // A null request returns null without scheduling anything.
        if (r == null) {
            Log.debug("AlbumArtCache2::get: no request");
        } else {
            // get the cover from the in-memory cache
            if ((r.dataMode & 1) != 0) {
                data = this.bitmapCache.get(BitmapCache.BitmapType.COVER, r.buildDefaultUri());
                if (data != null) {
                    Log.debug("AlbumArtCache2::get: got from memory cache[" + r + "]");
                    return data;
                }
            }
            scheduleTask(new AlbumArtTaskKey(AlbumArtCacheTaskType.GET, r, null));
        }

        return data;
    }

    public final void put(AlbumArtRequest r, Bitmap data) {
        scheduleTask(new AlbumArtTaskKey(AlbumArtCacheTaskType.PUT_CUSTOM, r, data));
    }

    public final void export(AlbumArtRequest r) {
        scheduleTask(new AlbumArtTaskKey(AlbumArtCacheTaskType.EXPORT, r, null));
    }

    private void scheduleTask(AlbumArtTaskKey key) {
        boolean done = false;

        // Off-main-thread calls and requests with no request or no listener are dropped with no
        // callback, because done stays false. Missing artist, album and title data sets done, so
        // the listener gets a callback posted later rather than called inline. For example, artist
        // "X" with an empty album and an empty title gets that callback.
        if (!AndroidUtils.isOnMainThread()) {
            Log.debug("AlbumArtCache2::scheduleTask: not main thread");
        } else if (key.request == null) {
            Log.debug("AlbumArtCache2::scheduleTask: no request");
        } else if (key.request.listener == null) {
            Log.debug("AlbumArtCache2::scheduleTask: no listener [" + key.request + "]");
        
        } else if (TextUtils.isEmpty(key.request.artist)) {
            Log.debug("AlbumArtCache2::scheduleTask: no artist [" + key.request + "]");
            done = true;

        } else if (TextUtils.isEmpty(key.request.album)
                && TextUtils.isEmpty(key.request.title)) {
            Log.debug("AlbumArtCache2::scheduleTask: neither album nor song title [" + key.request + "]");
            done = true;

        } else {
            // put the task in the queue
            CacheKey cacheKey = new CacheKey(key.request);
            TaskQueue taskQueue = this.tasksByKey.get(cacheKey);
            if (taskQueue == null) {
                taskQueue = new TaskQueue(this, cacheKey);
                this.tasksByKey.put(cacheKey, taskQueue);
            }
            taskQueue.enqueue(key);
        }

        if (done) {
            this.handler.sendMessage(this.handler.obtainMessage(CacheHandler.MSG_CALLBACK, key));
        }
    }

    static byte[] encodeImage(Bitmap bitmap) {
        byte[] data = null;
        if (bitmap == null) {
            Log.debug("AlbumArtCache2::encodeImage: no image");
        } else {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // compress quality parameter is ignored for PNG
                boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                if (!success) {
                    Log.debug("AlbumArtCache2::encodeImage: compress failed[w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight() + "]");
                } else {
                    data = bytes.toByteArray();
                }
            } catch (Throwable ex) {
                Log.verboseWithThrowable("AlbumArtCache2::encodeImage:  compressing failed", ex);
            }
        }
        return data;
    }
}
