/*
 * Runnable that, when run, writes the given data to the cache item's storage, passing along the
 * list it was built with; it keeps no result.
 */
package com.pelvazo.lyricplayer.android.cache;

import java.util.LinkedList;

final class ItemSaveRunnable implements Runnable {

    final BaseCacheItem item;
    private final Object data;
    private final LinkedList list;

    ItemSaveRunnable(BaseCacheItem cache, Object data, LinkedList list) {
        this.item = cache;
        this.data = data;
        this.list = list;
    }

    @Override
    public final void run() {
        item.saveToStorage(data, list);
    }

}
