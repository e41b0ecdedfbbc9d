/*
 * Request handler for one page of a list. getStart and getEnd give a half-open item range, so page
 * 2 of size 10 covers 20 up to but not including 30.
 */
package com.pelvazo.lyricplayer.android.cache;

import java.util.ArrayList;

final class PageHandler<T> extends CancellableHandler<ArrayList<T>> {
    private int page;
    private int pageSize;

    public PageHandler(CacheListener<ArrayList<T>> callback, int page, int pageSize) {
        super(callback);
        this.page = page;
        this.pageSize = pageSize;
    }

    public final int getStart() {
        return page * pageSize;
    }

    public final int getEnd() {
        return (page + 1) * pageSize;
    }

    public final int getPageSize() {
        return pageSize;
    }
}
