// Stand-in for the old Google Maps add-on (com.google.android.maps, no artifact in any registry):
// moves and zooms its MapView. There are no tiles to animate, so an animation ends at once.
package com.google.android.maps;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) { mMapView = mapView; }

    public void setCenter(GeoPoint point) { mMapView.setCenter(point); }

    public int setZoom(int zoomLevel) { return mMapView.setZoom(zoomLevel); }

    public boolean zoomIn() {
        int zoom = mMapView.getZoomLevel();
        return mMapView.setZoom(zoom + 1) != zoom;
    }

    public boolean zoomOut() {
        int zoom = mMapView.getZoomLevel();
        return mMapView.setZoom(zoom - 1) != zoom;
    }

    public void animateTo(GeoPoint point) { setCenter(point); }

    public void animateTo(GeoPoint point, Runnable whenDone) {
        setCenter(point);
        if (whenDone != null) mMapView.post(whenDone);
    }

    public void stopAnimation(boolean jumpToFinish) { }
}
