package com.pelvazo.common;

import android.graphics.Bitmap;

import java.util.Map;

/**
 *<p>An LRU cache for <code>Bitmap</code> objects.
 *<p>It is suitable for use with bitmaps that are meant to repeatedly occupy
 *the UI layer: e.g., avatars, contact photos,...
 *<p>NOTE: This class is not appropriate for the cases where the same bitmap is
 *fetched from the disk or network at different sizes/displays. 
 */
public class SimpleBitmapCache extends LruCache<String, Bitmap> {


    @Override
    public void put(String aKey, Bitmap aValue) {
        // An existing key is never replaced, so the first bitmap stored under a key stays until it
        // is evicted.
        if(!cache.containsKey(aKey)) {
            super.put(aKey, aValue);
        }
    }

    public int getRoughSize() {
        int count = 0;
        for (Map.Entry<String, CacheReference<String, Bitmap>> entry: cache.entrySet()) {
            // Entries are references whose bitmap may be gone; those count as zero.
            Bitmap b = entry.getValue().get();
            if(b != null) {
                // The total is in pixels, not bytes; e.g. one 100x50 bitmap adds 5000.
                count += b.getWidth() * b.getHeight();
            }
        }
        return count;
    }

}
