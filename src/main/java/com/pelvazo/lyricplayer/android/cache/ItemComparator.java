/*
 * Comparator over serializable items that hands every comparison to the owning cache's compare
 * method, so the cache decides the order.
 */
package com.pelvazo.lyricplayer.android.cache;

import java.io.Serializable;
import java.util.Comparator;

final class ItemComparator implements Comparator<Serializable> {

    final BaseCacheArrayItem cache;

    ItemComparator(BaseCacheArrayItem cache) {
        this.cache = cache;
    }

    @Override
    public final int compare(Serializable a, Serializable b) {
        return cache.compare(a, b);
    }
}
