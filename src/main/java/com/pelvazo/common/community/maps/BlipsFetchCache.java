package com.pelvazo.common.community.maps;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared per-chunk blip cache; every read and write is done while holding the lock on this object.
 */
public class BlipsFetchCache {
    // cached and not cached chunks
    public static final int CACHED = 0;
    /**
     * Used as indices into splitChunks, so they must stay 0 and 1.
     */
    public static final int NOT_CACHED = 1;
    
    // time to live for chunks
    public static final int CACHE_TIME_MILLIS = 300000; // 5 minutes
    
    // storage for cached blips
    public final HashMap<Long, ArrayList<Blip>> cachedBlips;
    // storage for chunks time to live
    public final HashMap<Long, Long> chunkTTL;
    // each fetch divide fetched chunks into cached chunks and non-cached chunks
    public ArrayList<Long>[] splitChunks;
    
    public BlipsFetchCache(){
        cachedBlips = new HashMap<Long, ArrayList<Blip>>();
        chunkTTL = new HashMap<Long, Long>();
    }
}
