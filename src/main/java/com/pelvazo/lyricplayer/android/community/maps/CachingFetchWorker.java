/*
 * Fetches map blips per grid chunk and keeps each chunk's blips for five minutes so repeated views
 * skip the server. call splits the visible chunks into cached and not-cached sets in splitChunks,
 * fetches the stale ones, stores them with a new expiry, reads the fresh ones from cachedBlips and
 * concatenates both. At the radius fallback zoom it defers to FetchWorker without touching the
 * cache.
 */
package com.pelvazo.lyricplayer.android.community.maps;

import com.google.android.maps.MapView;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.exception.CommunicationException;

import java.util.ArrayList;
import java.util.HashMap;

/* Used with chunking.
 * This wrapper allows fetched chunks to be cached.
 */
public class CachingFetchWorker extends FetchWorker {

    /**
     * Index of the cached list in splitChunks; NOT_CACHED indexes the list that still needs the
     * server.
     */
    private static final int CACHED = 0;
    private static final int NOT_CACHED = 1;
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final int CACHE_TIME_MILLIS = 5 * 60 * 1000;
    private HashMap<Long, ArrayList<Blip>> cachedBlips = new HashMap<Long, ArrayList<Blip>>();
    /**
     * Chunk id mapped to the absolute time in ms after which its cached blips count as stale.
     */
    private HashMap<Long, Long> chunkTTL = new HashMap<Long, Long>();
    
    // [cached, not cached]
    ArrayList<Long>[] splitChunks;
    
    public CachingFetchWorker(MapView m) {
        super(m);
    }
    
    @Override
    public Blip[] call()  {
    	
		Blip[] results;
        long started = System.currentTimeMillis();
        
    	// only do chunking for zoom levels above the radius fallback zoom
        if (mv.getZoomLevel() > MusicMapActivity.RADIUS_FALLBACK_ZOOMLEVEL) {
            long[] visibleChunks = GeoMath.mapViewToChunks(mv);
            // Must run before both fetches, because they read splitChunks.
            divideChunks(visibleChunks);
            
            Blip[] blipsFromServer = new Blip[0];
            Blip[] blipsFromCache = new Blip[0];
            
            // The server fetch runs first and caches only NOT_CACHED chunks, while the cache read
            // uses the CACHED list fixed earlier, so no chunk is counted twice.
            if (splitChunks[NOT_CACHED].size() != 0) {
            	//fetch from server
                blipsFromServer = fetchFromServer();
            } 
            if (splitChunks[CACHED].size() != 0) {
            	// fetch from cache
                blipsFromCache = fetchFromCache();
            }
            
            // combine results
            results = concatBlipArrays(blipsFromServer, blipsFromCache);
            long finished = System.currentTimeMillis() - started;
            Log.i("CachingFetchWorker", "fetched " + (splitChunks[0].size() + splitChunks[1].size()) + " chunks in " + (finished / 1000.0) + " seconds.");
        } else {
            // dont do anything cache related if not in chunk mode
            results = super.call();
            long finished = System.currentTimeMillis() - started;
            Log.i("CachingFetchWorker", "fetched from server " + (results == null ? -1 : results.length) + " blips in " + (finished / 1000.0) + " seconds.");
        }
        return results;
    }
    
    /**
     * A chunk counts as cached only while its expiry lies in the future; expired entries stay in
     * the maps, go to notCached and are overwritten by cacheBlips.
     */
    private void divideChunks(long[]  visibleChunks) {
    	ArrayList<Long> cached = new ArrayList<Long>();
    	ArrayList<Long> notCached = new ArrayList<Long>();
    	
    	for (long c : visibleChunks) {
    		if (chunkTTL.containsKey(c)) {
    		    // if is in the cache check its ttl
    			if (chunkTTL.get(c) > System.currentTimeMillis()) {
    				cached.add(c);
    			} else {
    				notCached.add(c);				
    			}
    		} else {
    			notCached.add(c);
    		}
    	}
    	splitChunks = new ArrayList[]{cached, notCached};
    }
    
    private Blip[] fetchFromCache () {
    	Log.d("CachingFetchWorker", "fetching from cache");
    	ArrayList<Blip> blips = new ArrayList<Blip>();
    	for (long l : splitChunks[CACHED]) {
    		// Every chunk in CACHED has an expiry, and cacheBlips always stores a list next to
    		// each expiry, so this lookup finds a list.
    		blips.addAll(cachedBlips.get(l));
    	}
    	return blips.toArray(new Blip[0]);
    }
    
    private Blip[] fetchFromServer() {
    	Log.d("CachingFetchWorker", "fetching from server");
        // Stays null on a communication error, a busy fetcher or a shutdown; nothing is cached
        // then, so those chunks go back to the server on the next call.
        Blip[] blipsFromServer = (Blip[]) null;
        try {
        	blipsFromServer = fetcher.getBlips(toLongArray(splitChunks[NOT_CACHED]));
            if (blipsFromServer != null) {
                cacheBlips(blipsFromServer);
            }
        } catch (CommunicationException e) {
            Log.e("CachingFetchWorker", "Error fetching blips", e);
        } catch (FetchInProgressException e) {
            Log.e("CachingFetchWorker","fetch already in progress");
        }
        return blipsFromServer == null ? new Blip[0] : blipsFromServer;
    }
    
    private void cacheBlips (Blip[] blipsToCache) {
       // Every requested chunk gets a fresh empty list and expiry, so chunks that returned no
       // blips are cached as empty too.
       for (long l : splitChunks[NOT_CACHED]) {
           cachedBlips.put(l, new ArrayList<Blip>());
           chunkTTL.put(l, System.currentTimeMillis() + CACHE_TIME_MILLIS);
       }
       for (Blip b : blipsToCache) {
          // The int chunk is widened to long to match the Long keys; MusicBlipFetcher keeps only
          // blips whose chunk equals a requested one, so the list exists.
          cachedBlips.get((long)GeoMath.computeChunk(b.point)).add(b); 
       }
    }
    
    private long[] toLongArray(ArrayList<Long> data) {
       long[] rvs = new long[data.size()];
       for (int i = 0; i<data.size(); i++) {
           rvs[i] = data.get(i);
       }
       return rvs;
    }
    
    /**
     * Server blips come first, followed by the cached ones.
     */
    private Blip[] concatBlipArrays(Blip[] array1, Blip[] array2) {
        Blip[] dest = new Blip[array1.length + array2.length];
        System.arraycopy(array1, 0, dest, 0, array1.length);
        System.arraycopy(array2, 0, dest, array1.length, array2.length);
        return dest;
    }
 

}
