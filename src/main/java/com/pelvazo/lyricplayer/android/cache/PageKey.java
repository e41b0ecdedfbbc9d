/*
 * Request key naming one page by index and size; instances come from of, since the constructor is
 * protected.
 */
package com.pelvazo.lyricplayer.android.cache;

public final class PageKey extends RequestKey {
    public int page;
    public int pageSize;
    
    
    protected PageKey() {
    }
    
    public static PageKey of(int page, int pageSize) {
        PageKey k = new PageKey();
        k.page = page;
        k.pageSize = pageSize;
        return k;
    }
}
