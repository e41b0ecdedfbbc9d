/*
 * A Callable that fetches the blips of a MapView's current viewport, so the work can run in an
 * executor.
 */
package com.pelvazo.lyricplayer.android.community.maps;

import com.google.android.maps.MapView;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.exception.CommunicationException;

import java.util.concurrent.Callable;

/*
 * Fetch worker is a wrapper for fetching the blips of the current map view
 * as a Callable, e.g. in a thread pool.
*/
public class FetchWorker implements Callable<Blip[]> {

	final protected MapView mv;
	/**
	 * Each worker has its own fetcher, but the fetcher's in-progress flag is static, so only one
	 * fetch runs at a time across all workers.
	 */
	protected MusicBlipFetcher fetcher = new MusicBlipFetcher();
		
	public FetchWorker(MapView m) {
		mv = m;
	}
	@Override
	public Blip[] call() {
	    Blip[] results = new Blip[0];

		// Above the fallback zoom the view is fetched chunk by chunk; otherwise it is fetched as
		// one circle around the map center.
		if (mv.getZoomLevel() > MusicMapActivity.RADIUS_FALLBACK_ZOOMLEVEL) {
		    long[] chunksToFetch = GeoMath.mapViewToChunks(mv);
		    try {
                results = fetcher.getBlips(chunksToFetch);
			} catch (CommunicationException e) {
				Log.e("MusicMapActivity", "Error retrieve blips.", e);
			} catch (FetchInProgressException e) {
				Log.i("FetchWorker","fetch already in progress");
			}
		} else {
			try {
	            results = fetcher.getBlips(mv.getMapCenter(), mv.getLatitudeSpan(), mv.getLongitudeSpan());
			} catch (CommunicationException e) {
				Log.e("MusicMapActivity", "Error retrieve blips.", e);
			} catch (FetchInProgressException e) {
				Log.i("FetchWorker","fetch already in progress");
			}
		}
		// An empty array after a caught exception; null if the fetcher was shut down mid-fetch.
		return results;
	}
	
	/**
	 * Takes effect only during a running fetch, because getBlips resets the flag when it starts.
	 */
	public void shutdown() {
		fetcher.shutdown = true;
	}
	
	public void setArtistTitle(String artist, String title) {
	    fetcher.artist = artist;
	    fetcher.title = title;
	}
}
