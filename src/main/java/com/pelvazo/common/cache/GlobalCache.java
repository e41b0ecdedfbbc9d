/*
 * Holds shared cache instances for bitmaps, strings and binary data. They are created once, when
 * the class loads, and any code can reach them through these static fields.
 */
package com.pelvazo.common.cache;

/**
 * This class provides several "global" caches that can be accessed from anywhere
 * by writing GlobalCache.BITMAP_CACHE.get(key); 
 *
 */
public class GlobalCache {
    public static final int DEF_BITMAP_MAX_REFERENCES = 500;
    /**
     * 512 * 1000 gives 512000 bytes, while the string and binary limits multiply by 1024.
     */
    public static final int DEF_BITMAP_MAX_SIZE = 512 * 1000;
    public static final int DEF_STRING_MAX_REFERENCES = 500;
    public static final int DEF_STRING_MAX_SIZE = 10 * 1024;
    public static final int DEF_BINARY_MAX_REFERENCES = 500;
    public static final int DEF_BINARY_MAX_SIZE = 100 * 1024;

    public static final BitmapCache    BITMAP_CACHE = new BitmapCache(DEF_BITMAP_MAX_REFERENCES, DEF_BITMAP_MAX_SIZE);
    public static final StringCache    STRING_CACHE = new StringCache(DEF_STRING_MAX_REFERENCES, DEF_STRING_MAX_SIZE);
    public static final BinaryCache    BINARY_CACHE = new BinaryCache(DEF_BINARY_MAX_REFERENCES, DEF_BINARY_MAX_SIZE);

}
