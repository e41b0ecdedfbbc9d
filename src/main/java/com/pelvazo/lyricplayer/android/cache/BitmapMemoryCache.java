/*
 * Keeps decoded bitmaps in memory in an LRU cache bounded by bytes rather than item count. Keys
 * combine the bitmap type's ordinal with a uid. Each entry may carry an expiry time on the
 * elapsed-realtime clock, and the default lifetime is one day. Expired entries are not purged in
 * the background: get drops them when it finds them. Entries can be removed by exact key, by a uid
 * prefix within one type, or by bitmap identity, and clear evicts everything.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pelvazo.common.view.BitmapCache;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Cache for bitmaps
 */
public class BitmapMemoryCache implements BitmapCache {

    // default expires time
    private static final long TIME_EXPIRE_DEFAULT = DateUtils.DAY_IN_MILLIS;

    // image cache
    private LruCache<String, Item> mCache;

    public BitmapMemoryCache(Context appContext) {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The budget is one eighth of the app's memory class, in bytes: a memory class of 64 gives
        // 1024*1024*64/8 = 8,388,608 bytes.
        int cacheSize= 1024 * 1024 * am.getMemoryClass() / 8;
        mCache = new LruCache<String, Item>(cacheSize) {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            protected int sizeOf(String key, Item value) {
                // The cache size will be measured in bytes rather than number of items.
                int size = 0;
                // getByteCount exists only from HONEYCOMB_MR1, so older versions compute the same
                // row-bytes times height product by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    size = value.mImage.getByteCount();
                } else {
                    size = value.mImage.getRowBytes() * value.mImage.getHeight();
                }
                return size;
            }
        };
    }

    @Override
    public Bitmap get(BitmapType type, String uid) {
        Bitmap out = null;
        String k = getPrefix(type, uid);
        Item item = mCache.get(k);
        if (item != null) {
            // check expire
            if ((item.mTimeExpire > 0) && (item.mTimeExpire <= getTimestamp())) {
                // An expiry of 0 means the entry never expires. An entry past its expiry is
                // removed here and null is returned, just as on a miss.
                mCache.remove(k);
            } else {
                out = item.mImage;
            }
        }
        return out;
    }

    @Override
    public void put(BitmapType type, String uid, Bitmap bitmap, long timeExpire) {
        String k = getPrefix(type, uid);
        if (bitmap == null) {
            mCache.remove(k);
        } else {
            // Stores an absolute expiry. With timeExpire 60000 and a current elapsed time of
            // 1,000,000, the entry expires at 1,060,000. A zero or negative lifetime stores 0,
            // which get treats as no expiry.
            Item item = new Item(bitmap, (timeExpire > 0) ? getTimestamp() + timeExpire : 0);
            mCache.put(k, item);
        }
    }

    @Override
    public void put(BitmapType type, String uid, Bitmap bitmap) {
        put(type, uid, bitmap, TIME_EXPIRE_DEFAULT);
    }

    @Override
    public void remove(BitmapType type, String uid) {
        String k = getPrefix(type, uid);
        mCache.remove(k);
    }

    @Override
    public int removeStartWith(BitmapType type, String prefixUid) {
        int out = 0;
        if (!TextUtils.isEmpty(prefixUid)) {
            ArrayList<String> lstRemove = new ArrayList<String>();
            // Matching keys are collected from a snapshot and removed afterwards, so the live
            // cache is never changed while it is being iterated. The count includes only keys
            // still present at removal time.
            Set<Map.Entry<String, Item>> entries = mCache.snapshot().entrySet();
            lstRemove.ensureCapacity(entries.size());
            // The prefix carries the type ordinal, so only keys of that type match: ordinal 2 with
            // prefix "ab" gives "2_ab", which matches the key "2_abc".
            String keyPrefix = getPrefix(type, prefixUid);
            for (Map.Entry<String, Item> i : entries) {
                String key = i.getKey();
                if (key.startsWith(keyPrefix)) {
                    lstRemove.add(key);
                }
            }
            for (String key : lstRemove) {
                if (mCache.remove(key) != null) {
                    out++;
                }
            }
        }
        return out;
    }

    public void remove(Bitmap bitmap) {
        if (bitmap != null) {
            String k = null;
            for (Map.Entry<String, Item> i : mCache.snapshot().entrySet()) {
                // Compares by reference, and only the first matching entry in the snapshot is
                // removed.
                if (i.getValue().mImage == bitmap) {
                    k = i.getKey();
                    break;
                }
            }
            if (!TextUtils.isEmpty(k)) {
                mCache.remove(k);
            }
        }
    }

    public void clear() {
        mCache.evictAll();
    }

    private String getPrefix(BitmapType type, String uid) {
        // A null type uses ordinal 0, the same as the enum's first constant, so both produce
        // identical keys for the same uid.
        return Integer.toString(((type != null) ? type.ordinal() : 0)) + "_" + uid;
    }

    private long getTimestamp() {
        // elapsedRealtime keeps counting during sleep and ignores wall-clock changes, so stored
        // expiry times stay comparable.
        return SystemClock.elapsedRealtime();
    }

    // private class to hold bitmap item in the cache
    private static class Item {

        public Bitmap mImage;
        public long mTimeExpire;

        public Item(Bitmap image, long timeExpire) {
            mImage = image;
            mTimeExpire = timeExpire;
        }
    }
}
