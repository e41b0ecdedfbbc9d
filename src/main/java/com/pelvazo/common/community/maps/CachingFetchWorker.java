/*
 * Adds a per-chunk cache to the base blip fetch when the map is zoomed in past the fallback level.
 * Each call first splits the visible chunks into fresh and stale lists stored in splitChunks. It
 * then fetches only the stale chunks from the server, stores their blips per chunk with a
 * five-minute expiry, and merges them with the cached blips. At or below the fallback level it
 * defers to the base fetch and only adds logging. divideChunks must run before the fetch helpers,
 * because they all read splitChunks.
 */
package com.pelvazo.common.community.maps;

import com.google.android.maps.MapView;
import com.pelvazo.common.GeoMath;
import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;

import java.util.ArrayList;
import java.util.HashMap;

public class CachingFetchWorker extends FetchWorker {
  
  /**
   * These index into splitChunks: slot 0 holds chunks still fresh in the cache, and slot 1 holds
   * chunks that must be fetched.
   */
  private static final int NOT_CACHED = 1;
  private static final int CACHED = 0;
  ArrayList<Long>[] splitChunks;
  
  /**
   * Blips per chunk id, plus each chunk's expiry in epoch milliseconds in chunkTTL; both persist
   * across calls.
   */
  private final HashMap<Long, ArrayList<Blip>> cachedBlips = new HashMap<Long, ArrayList<Blip>>();
  private final HashMap<Long, Long> chunkTTL = new HashMap<Long, Long>(); 
  
  private static final int CACHE_TIME_MILLIS = 5 * 60 * 1000;
  
  public CachingFetchWorker(MapView mapView, int zoomLevel) {
    super(mapView, zoomLevel);
  }
  
  /**
   * Each requested stale chunk gets a new empty list and an expiry of now plus 300000 ms before
   * filling. So a chunk that returned no blips is still cached as empty, and older entries are
   * replaced.
   */
  private void cacheBlips(Blip[] blips){
    // init chunks
    for (long chunk: splitChunks[NOT_CACHED]){
      cachedBlips.put(chunk, new ArrayList<Blip>());
      chunkTTL.put(chunk, System.currentTimeMillis() + CACHE_TIME_MILLIS);
    }
    
    // load blips into lists
    for (Blip blip: blips){
      int chunknum = GeoMath.computeChunk(blip.point);
      // computeChunk returns an int while the map keys are Long, so the cast is needed for the
      // lookup to match.
      cachedBlips.get((long)chunknum).add(blip);
    }

  }
  
  private Blip[] concatBlipArrays(Blip[] serverBlips, Blip[] cachedBlips){
    
    Blip[] concat;
    // situation adds 1 for a null server array and 2 for a null cached array. For example, a
    // failed server fetch alongside cached data gives 1, which copies only the cached blips.
    int situation =0;
    
    if (serverBlips == null)
      situation++;
    if (cachedBlips == null)
      situation+=2;
    
    switch(situation){
    case (0):
      // neither one null. concat them
      concat = new Blip[serverBlips.length + cachedBlips.length];
      System.arraycopy(serverBlips, 0, concat, 0, serverBlips.length);
      System.arraycopy(cachedBlips, 0, concat, serverBlips.length, cachedBlips.length);
      break;
    case (1):
      concat = new Blip[cachedBlips.length];
      System.arraycopy(cachedBlips, 0, concat, 0, cachedBlips.length);
      break;
    case (2):
      concat = new Blip[serverBlips.length];
      System.arraycopy(serverBlips, 0, concat, 0, serverBlips.length);
      break;
    default:
    case (3):
      // both are null, return 0 length blip array
      concat = new Blip[0];
      break;
    }
    return concat;
    
  }
  
  @SuppressWarnings("unchecked")
  private void divideChunks(long[] chunks){
    
    // prep data structures in one pass
    ArrayList<Long>[] li = new ArrayList[]{new ArrayList<Long>(), new ArrayList<Long>()};
    for (Long chunk: chunks){
      // A chunk counts as cached only while its expiry is strictly ahead of now. Cached at t=1000,
      // it expires at 301000 and is refetched from that moment on.
      if (chunkTTL.containsKey(chunk) && chunkTTL.get(chunk) > System.currentTimeMillis())
        li[CACHED].add(chunk);
      else
        li[NOT_CACHED].add(chunk);
      
    }

    splitChunks = li;

    
  }
  
  private Blip[] fetchFromCache(){
    Log.d(CachingFetchWorker.class.getSimpleName(), "fetching from cache");
    ArrayList<Blip> cached = new ArrayList<Blip>();
    for (long c: splitChunks[CACHED]){
      cached.addAll(cachedBlips.get(c));
    }
    // return copy
    return cached.toArray(new Blip[0]);
  }
  
  private Blip[] fetchFromServer(){
    Log.d(CachingFetchWorker.class.getSimpleName(), "fetching from server");
    Blip[] blips = null;
    try{
      // On either exception cacheBlips is skipped and null is returned, which concatBlipArrays
      // treats as no server blips.
      blips = fetcher.getBlips(toLongArray(splitChunks[NOT_CACHED]));
      cacheBlips(blips);
    }
    catch(CommunicationException e){
      Log.e(CachingFetchWorker.class.getSimpleName(), "Error fetching blips",
      e);
    }
    catch(FetchInProgressException e){
      Log.e(CachingFetchWorker.class.getSimpleName(),
      "fetch already in progress");
    }
    return blips;
  }
  
  private long[] toLongArray(ArrayList<Long> li){
    long[] toLongArray = new long[li.size()];
    for (int i = 0; i < li.size(); i++){
      toLongArray[i] = li.get(i);
    }
    return toLongArray;
  }

  @Override
  public Blip[] call(){
    
    long ts1 = System.currentTimeMillis();

    Blip[] blips;
    
    // This is the same zoom test the base class uses, so the base call below takes its
    // center-and-span branch.
    if (mv.getZoomLevel() > mFallbackZoomLevel) {
      divideChunks(GeoMath.mapViewToChunks(mv));
      
      Blip[] serverBlips = new Blip[0];
      Blip[] cachedBlips = new Blip[0];

      // only fetch from a source that has chunks to deliver
      if (splitChunks[NOT_CACHED].size() != 0)
        serverBlips = fetchFromServer();
      if (splitChunks[CACHED].size() != 0)
        cachedBlips = fetchFromCache();
      blips = concatBlipArrays(serverBlips, cachedBlips);
      
      long ts2 = System.currentTimeMillis() - ts1;
      Log.i(CachingFetchWorker.class.getSimpleName(), "fetched "
          + (splitChunks[CACHED].size() +splitChunks[NOT_CACHED].size())+" chunks in " + ((double)ts2 / 1000) + " seconds." );
    }
    else{
      blips = super.call();
      
      long ts2A = System.currentTimeMillis() - ts1;
      Log.i(CachingFetchWorker.class.getSimpleName(), "fetched from server [" + blips.length + "] in " + ((double)ts2A / 1000) + " seconds." );

      // log 0 coordinate blips
      for (int i = 0; i < blips.length; i++){
        Blip b = blips[i];
        if (b.point.getLatitudeE6() == 0 || b.point.getLongitudeE6() == 0){
          Log.i(CachingFetchWorker.class.getSimpleName(),
              "0 coordinates [" + b.point.getLatitudeE6() + "]:["
                  + b.point.getLongitudeE6() + "] - " + b.location);
        }
      }
    }

    return blips;
    
  }

  
}
