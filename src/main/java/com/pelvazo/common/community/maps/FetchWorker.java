/*
 * A Callable that loads blips for the map view's current state. Above the fallback zoom level it
 * requests the visible chunks; otherwise it queries by map center and latitude/longitude span. A
 * communication failure is kept in mLastError for hasErrors and getLastError, while an
 * already-running fetch is only logged; either way an empty array is returned.
 */
package com.pelvazo.common.community.maps;

import com.google.android.maps.MapView;
import com.pelvazo.common.GeoMath;
import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;

import java.util.concurrent.Callable;

public class FetchWorker implements Callable<Blip[]> {

  protected MusicBlipFetcher fetcher = new MusicBlipFetcher();
  protected final MapView mv;
  protected Exception mLastError = null;
  protected int mFallbackZoomLevel;
  
  public FetchWorker(MapView mapView, int zoomLevel){
    mv = mapView;
    mFallbackZoomLevel = zoomLevel;
  }
    
  @Override
  public Blip[] call() {
    Blip[] blips = new Blip[0];
    // Cleared first so that hasErrors reflects only the latest call.
    mLastError = null;
    try{
      blips = (mv.getZoomLevel() > mFallbackZoomLevel)
          ? fetcher.getBlips(GeoMath.mapViewToChunks(mv)) // zoom in
          : fetcher.getBlips(mv.getMapCenter(), mv.getLatitudeSpan(), mv.getLongitudeSpan()); // zoom out
    }
    catch(CommunicationException e){
      Log.e("MusicMapActivity",
          "Error retrieve blips.", e);
          mLastError = e;
    }
    catch(FetchInProgressException e){
      Log.i(FetchWorker.class.getSimpleName(), "fetch already in progress");
    }
    
    return blips;
  }
  
  public Exception getLastError() {
    return mLastError;
  }
  
  public boolean hasErrors() {
    return (mLastError != null);
  }
  
  public void setArtistTitle(String artist, String title){
    // no syncing necessary
    fetcher.artist = artist;
    fetcher.title = title;
  }

  public void shutdown() {
    fetcher.cancel();
  }

}
