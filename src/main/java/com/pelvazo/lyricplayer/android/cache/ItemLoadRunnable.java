/*
 * Runnable that reads a cache item from storage on whatever thread runs it, then posts an
 * ItemLoadedNotifier carrying the result to the UI thread.
 */
package com.pelvazo.lyricplayer.android.cache;

import java.util.LinkedList;

final class ItemLoadRunnable implements Runnable {

    final BaseCacheItem item;
    private final LinkedList list;

    ItemLoadRunnable(BaseCacheItem cache, LinkedList list) {
        this.item = cache;
        this.list = list;
    }

    @Override
    public final void run() {
        final Object result = item.loadFromStorage(list);
        item.service.postToUiThread(new ItemLoadedNotifier(this, result));
    }
}
