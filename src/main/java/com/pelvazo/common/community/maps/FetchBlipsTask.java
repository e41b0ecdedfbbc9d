/*
 * Background task that fetches blips for a map view through a MusicBlipFetcher. Above the fallback
 * zoom it queries by the view's chunks. At or below it, it queries by the map center and the
 * latitude and longitude spans. Unless the task is cancelled, onPostExecute passes either the
 * stored exception or the result to the listener. onCancelled cancels the fetcher's connection.
 * CachingFetchBilpsTask overrides doInBackground and reuses the fetcher, listener and exception
 * fields.
 */
package com.pelvazo.common.community.maps;

import com.pelvazo.common.GeoMath;
import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.AbsAsyncTask;

/**
 * AsyncTask that fetches blips
 */
public class FetchBlipsTask extends AbsAsyncTask<FetchBlipsTaskParams.CommonParams, Integer,  Blip[]>
{
    /**
     * For each run that is not cancelled and has a listener, exactly one of these two methods is
     * called.
     */
    public interface FetchBlipsResultsListener {
        void onFetchBlipsCompleted(Blip[] blips);
        void onFetchError(Exception ex);
    }
    
    
    protected MusicBlipFetcher mFetcher = new MusicBlipFetcher();
    /**
     * Assigned in the shown code only by CachingFetchBilpsTask. While it is null, onPostExecute
     * notifies no one and fetch exceptions are discarded.
     */
    protected FetchBlipsResultsListener mListener = null;
    /**
     * When set, it takes priority over any result in onPostExecute.
     */
    protected Exception mException = null;

    protected long mStarted;
    
    public FetchBlipsTask() {
    }
    
    @Override
    public Blip[] doInBackground(FetchBlipsTaskParams.CommonParams... params) {
        mStarted = System.currentTimeMillis();
        Blip[] rvs = doFetch(params[0]);
        
        if (rvs != null) {
            long fetchFinished = System.currentTimeMillis() - mStarted;
            Log.i("Pelvazo", "FetchBilpsTask: fetched from server [" + rvs.length + "] in " + (fetchFinished / 1000.0) + " seconds." );
            for (int cnt1 = 0; cnt1 < rvs.length; cnt1++) {
                Blip item = rvs[cnt1];
                // A blip with a zero latitude or longitude is only logged; it stays in the result.
                if (item.point.getLatitudeE6() == 0 || item.point.getLongitudeE6() == 0) {
                    Log.i("Pelvazo", "FetchBilpsTask: 0 coordinates [" + item.point.getLatitudeE6() + "]:[" +  item.point.getLongitudeE6() + "] - " + item.location);                    
                }
            }

        }
        
        return rvs;
    }
    
    private Blip[] doFetch(FetchBlipsTaskParams.CommonParams fetchParams) {
        Blip[] rvs = null;
        
        // The task returns null without any network call if it was cancelled before starting.
        if(isCancelled()) {
            rvs = null;
        } else {
            try {
                // For example, with a fallback level of 10, zoom 12 queries by chunks while zoom
                // 10 or lower queries by center and span.
                if(fetchParams.mMapView.getZoomLevel() > fetchParams.mFallbackZoomLevel){
                    rvs = mFetcher.getBlips(GeoMath.mapViewToChunks(fetchParams.mMapView));
                } else {
                    rvs = mFetcher.getBlips(fetchParams.mMapView.getMapCenter(),
                                            fetchParams.mMapView.getLatitudeSpan(),
                                            fetchParams.mMapView.getLongitudeSpan());
                }
            } catch(Exception ex) {
                // Returning null together with a set mException makes onPostExecute report
                // onFetchError.
                if(mListener == null || isCancelled()) {
                    Log.i("Pelvazo", "FetchBlipsTask: skip exception because task is cancelled.");
                } else {
                    mException = ex; 
                    Log.e("Pelvazo", "FetchBlipsTask: Error retrieve blips.", ex);    
                }
                rvs = null;
            }
        }
        return rvs;
    }

    
    @Override
    protected void onPostExecute(Blip[] result) {
        super.onPostExecute(result);
        if(!isCancelled()){
            if (result != null) {
                Log.d("PelvaZo", getClass().toString() + ": Found blips: " + result.length);            
            } else {
                Log.d("PelvaZo", getClass().toString() + ": Failed to search blips");            
            }

            if (mListener != null) {
                // The error wins even when result is not null, for example cached blips returned
                // by the caching subclass after a server failure.
                if (mException != null) {
                    mListener.onFetchError(mException);
                } else {
                    mListener.onFetchBlipsCompleted(result);
                }            
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancelling the fetcher lets a server call that is still blocking return early.
        mFetcher.cancel(); // interrupt this fetch task by stopping fetcher connection
    }


    /**
     * The fetcher reads these fields when it queries, so they must be set before the fetch runs.
     */
    public void setArtistTitle(String artist, String title) {
        mFetcher.artist = artist;
        mFetcher.title = title;
    }
}
