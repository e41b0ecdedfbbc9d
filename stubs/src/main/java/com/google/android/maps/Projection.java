// Stand-in for the old Google Maps add-on (com.google.android.maps, no artifact in any registry).
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);
    GeoPoint fromPixels(int x, int y);
    float metersToEquatorPixels(float meters);
}
