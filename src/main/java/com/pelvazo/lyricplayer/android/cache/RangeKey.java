/*
 * Request key holding a page index and page size; instances come from of, since the constructor is
 * protected.
 */
package com.pelvazo.lyricplayer.android.cache;

public final class RangeKey extends RequestKey {
    public int page;
    public int pageSize;

    protected RangeKey() { }
    
    public static RangeKey of(int page, int pageSize) {
        RangeKey k = new RangeKey();
        k.page = page;
        k.pageSize = pageSize;
        return k;
    }
}
