/*
 * Subclass of c for BitmapEntry values whose override of c reports each entry's bitmap size in
 * bytes.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.os.Build;
import android.support.v4.b.c;

@SuppressWarnings({ "deprecation", "boxing" })
final class BitmapLruCache extends c<String, BitmapEntry> {

    final BitmapMemoryCache owner;

    BitmapLruCache(BitmapMemoryCache obj, int cacheSize) {
        super(cacheSize);
        this.owner = obj;
    }

    @Override
    protected final int c(BitmapEntry entry) {
        // 12 (Build.VERSION_CODES.HONEYCOMB_MR1)
        final int result;
        // API level 12 and above has getByteCount; older levels compute row bytes times height.
        if (Build.VERSION.SDK_INT >= 12) {
            result = entry.bitmap.getByteCount();
        } else {
            result = entry.bitmap.getRowBytes() * entry.bitmap.getHeight();
        }
        return result;
    }
}
