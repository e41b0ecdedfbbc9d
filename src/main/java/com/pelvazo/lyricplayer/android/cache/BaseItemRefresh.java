/*
 * Runnable that deletes the last rows from its array cache, with the row count fixed at
 * construction.
 */
package com.pelvazo.lyricplayer.android.cache;

final class BaseItemRefresh implements Runnable {

    final BaseCacheArrayItem cache;
    private final int rows;

    BaseItemRefresh(BaseCacheArrayItem cache, int rows) {
        this.cache = cache;
        this.rows = rows;
    }

    @Override
    public final void run() {
        cache.deleteLastRows(rows);
    }
}
