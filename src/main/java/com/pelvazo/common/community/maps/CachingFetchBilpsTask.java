/*
 * Extends FetchBlipsTask with a chunk cache shared between tasks. Caching applies when the map is
 * zoomed in past the fallback level and a cache is supplied. The view's chunks are split into
 * those with unexpired cache entries and the rest. The rest are fetched from the server and stored
 * with a fresh expiry. The cached ones are read back from the cache, and both arrays are joined.
 * Otherwise the parent's doInBackground runs. divideChunks must run before the fetch helpers,
 * because they all read mSplitChunks. Every access to the cache is synchronized on the cache
 * object.
 */
package com.pelvazo.common.community.maps;

import com.pelvazo.common.GeoMath;
import com.pelvazo.common.Log;

import java.util.ArrayList;

public class CachingFetchBilpsTask extends FetchBlipsTask {
    /**
     * Supplied through the params and possibly shared with other tasks, so it also serves as the
     * lock for all cache reads and writes.
     */
    private BlipsFetchCache mCache = null;
    /**
     * Index BlipsFetchCache.CACHED (0) holds the chunks served from the cache, and NOT_CACHED (1)
     * holds the chunks to request from the server.
     */
    private ArrayList<Long>[] mSplitChunks = null;
    
    @Override
    public Blip[] doInBackground(FetchBlipsTaskParams.CommonParams... params) {
        
        // The parent's doInBackground never assigns mListener, so this assignment is what lets
        // onPostExecute report on either path.
        mListener = params[0].mListener;
        mCache = params[0].mFetchCache;
        mStarted = System.currentTimeMillis();
        
        // Artist and title go onto the shared fetcher before the path is chosen, so both the
        // cached and the fallback server queries carry them.
        if (params[0] instanceof FetchBlipsTaskParams.ArtistTitleParams) {
            FetchBlipsTaskParams.ArtistTitleParams tmpParams = (FetchBlipsTaskParams.ArtistTitleParams) params[0];
            setArtistTitle(tmpParams.mArtist, tmpParams.mTitle);
        }

        // we cache chunks only for zoomLevel > mFallbackZoomLevel else use doFetch functionality
        if ( (params[0].mMapView.getZoomLevel() > params[0].mFallbackZoomLevel) && mCache != null) {
            Log.d("Pelvazo", "CachingFetchBilpsTask: Using cached fetching");
            return doCachedFetch(params[0]);
        } else {
            Log.d("Pelvazo", "CachingFetchBilpsTask: Using non-cached fetching from server");
            return super.doInBackground(params);
        }
    }
    
    private Blip[] doCachedFetch(FetchBlipsTaskParams.CommonParams fetchParams) {
        
        Blip[] rvs = null;
        
        // Cancellation is checked only here. A later cancel reaches the server call through the
        // parent's onCancelled, which cancels the fetcher.
        if(isCancelled()) {
            rvs = null;
        } else {
            // The split lists are also kept on this task, so a concurrent task using the same
            // cache cannot change them before the reads below.
            divideChunks(GeoMath.mapViewToChunks(fetchParams.mMapView));
            
            // fetched blips array
            Blip[] serverBlips = new Blip[0];
            // cached blips arrays
            Blip[] cachedBlips = new Blip[0];

            // total chunks fetched by server
            int serverChunksAmount = 0;
            // total chunks fetched from cache
            int cachedChunksAmount = 0;

            synchronized (mCache) {
                // total chunks fetched by server
                serverChunksAmount = mSplitChunks[BlipsFetchCache.NOT_CACHED].size();
                // total chunks fetched from cache
                cachedChunksAmount = mSplitChunks[BlipsFetchCache.CACHED].size();
            }
                
            // The server is contacted only for missing chunks. For example, with 6 visible chunks
            // of which 4 are cached, 2 go to the server and 4 are read from the cache.
            if (serverChunksAmount != 0) {
                serverBlips = fetchFromServer();
            }
            
            if (cachedChunksAmount != 0) {
                cachedBlips = fetchFromCache();
            }

            // serverBlips is null after a server failure and is treated as empty here. Because
            // mException is then set, onPostExecute reports the error rather than these cached
            // blips.
            rvs = concatBlipArrays(serverBlips, cachedBlips);
            long fetchFinished = System.currentTimeMillis() - mStarted;
            Log.i("Pelvazo", "CachingFetchBilpsTask fetched " + (cachedChunksAmount + serverChunksAmount) + " chunks in " + (fetchFinished / 1000.0) + " seconds." );
        }
        
        return rvs;
    }
    
    /**
     * A chunk counts as cached only if it has an expiry and that expiry is strictly later than
     * now. For example, a chunk stored at 1000000 ms expires at 1300000, so it is cached at
     * 1299999 and fetched again at 1300000.
     */
    private void divideChunks(long[] chunks) {
        ArrayList<Long> cachedChunks = new ArrayList<Long>();
        ArrayList<Long> nonCachedChunks = new ArrayList<Long>();

        for(long chunk : chunks) {
            synchronized (mCache) {
                if((mCache.chunkTTL.containsKey(chunk) == true) && (mCache.chunkTTL.get(chunk) > System.currentTimeMillis())) {
                    cachedChunks.add(chunk);
                } else {
                    nonCachedChunks.add(chunk);
                }
            }                
        }
        synchronized (mCache) {
            // The split is stored both on the shared cache and on this task. Later reads use the
            // task's own reference.
            mCache.splitChunks = new ArrayList[]{cachedChunks, nonCachedChunks};
            mSplitChunks = mCache.splitChunks;
        }
    }
    
    // returns blips of cached chunks
    private Blip[] fetchFromCache() {
        Log.d("Pelvazo", "CachingFetchBilpsTask: fetching from cache");
        ArrayList<Blip> blips = new ArrayList<Blip>();
        
        synchronized (mCache) {
            // Each chunk listed as cached got its blip list in cacheBlips at the same time as its
            // expiry, so the lookup finds a list.
            for (long chunk : mSplitChunks[BlipsFetchCache.CACHED]) {
                blips.addAll(mCache.cachedBlips.get(chunk));
            }
        }
        
        return blips.toArray(new Blip[0]);
    }
    
    // cache blips for nonCached chunks, returns blips for nonCached chunks
    private Blip[] fetchFromServer() {
        Log.d("Pelvazo", "CachingFetchBilpsTask: fetching from server");
        Blip[] serverBlips = null;
        try {
            long[] splitChunks;
            synchronized (mCache) {
                // The chunk ids are copied under the lock, but the network call runs outside it,
                // so other tasks can use the cache during the round trip.
                splitChunks = toLongArray(mSplitChunks[BlipsFetchCache.NOT_CACHED]);
            }
            serverBlips = mFetcher.getBlips(splitChunks);
            // Blips are cached only after a successful fetch. After an exception no expiry is
            // written, and those chunks stay uncached for the next fetch.
            cacheBlips(serverBlips);                    
        } catch (Exception ex) {
            // The exception is dropped when no listener is set or the task was cancelled.
            // Otherwise it is kept for onPostExecute.
            if(mListener == null || isCancelled()) {
                Log.i("Pelvazo", "CachingFetchBilpsTask: skip exception because task is cancelled.");
            } else {
                mException = ex; 
                Log.e("Pelvazo", "CachingFetchBilpsTask: Error fetching blips", ex);
            }
            serverBlips = null;
        }
        return serverBlips;
    }
    
    // cache array of blips which were fetched from server (NOT_CACHED)
    private void cacheBlips(Blip[] blipsToCache) {
        // Every requested chunk first gets a new empty list and an expiry of now plus
        // CACHE_TIME_MILLIS. This replaces older blips, and a chunk with no blips still counts as
        // cached until it expires. Each blip is then filed under its own chunk, which is expected
        // to be one of the requested chunks.
        synchronized (mCache) {
            // initialize storage for nonCashed chunks
            for (long chunk : mSplitChunks[BlipsFetchCache.NOT_CACHED]) {
                mCache.cachedBlips.put(chunk,new ArrayList<Blip>());
                mCache.chunkTTL.put(chunk, System.currentTimeMillis() + BlipsFetchCache.CACHE_TIME_MILLIS);
            }

            // put blips to storage
            for (Blip b : blipsToCache) {
                // The cast makes the key box to Long. An Integer key would never equal the Long
                // keys already in the map.
                mCache.cachedBlips.get((long)GeoMath.computeChunk(b.point)).add(b);
            }
        }
    } 

    // transform ArrayList<Long> into long[]
    private long[] toLongArray(ArrayList<Long> data) {
        long[] rvs = new long[data.size()]; 
        
        for (int i=0;i<data.size();i++) {
            rvs[i] = data.get(i);
        }
        return rvs;
    }
    
    // concatenate two arrays of blips
    private Blip[] concatBlipArrays(Blip[] array1, Blip[] array2){
        // Null inputs are treated as empty, and the result is never null. The flag adds 1 when
        // array1 is null and 2 when array2 is null. For example, a failed server fetch (null) with
        // 3 cached blips gives flag 1 and a copy of those 3, while two nulls give flag 3 and an
        // empty array.
        Blip[] rvs;
        
        int lFlag = 0;
        if(array1 == null) lFlag += 1;
        if(array2 == null) lFlag += 2;
        
        switch(lFlag) {
        case 0: // none of params are null
            rvs = new Blip[array1.length + array2.length];
            System.arraycopy(array1, 0, rvs, 0, array1.length);
            System.arraycopy(array2, 0, rvs, array1.length, array2.length);
            break;
        case 1: // array1 is null
            rvs = new Blip[array2.length];
            System.arraycopy(array2, 0, rvs, 0, array2.length);
            break;
        case 2: // array2 is null
            rvs = new Blip[array1.length];
            System.arraycopy(array1, 0, rvs, 0, array1.length);
            break;
        default: // array1 and array2 is null
            rvs = new Blip[0];
        }

        return rvs;
    }
}
