// Stand-in for the old Google Maps add-on (com.google.android.maps, no artifact in any registry):
// a layer a MapView draws over its map and hands taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) { }

    public boolean onTap(GeoPoint p, MapView mapView) { return false; }
}
