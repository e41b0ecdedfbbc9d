/*
 * Holds the map latitude, longitude and zoom level for a dashboard request, with a toString for
 * logging.
 */
package com.pelvazo.lyricplayer.android.dashboard;

public class DashboardRequestParams {
    public double latitude;
    public double longtitude;
    public int zoomLevel;

    public String toString() {
        return "Latitude: " + this.latitude + ", longtitude: " + this.longtitude + ", zoomLevel: " + this.zoomLevel;
    }
}
