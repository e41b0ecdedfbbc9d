// Stand-in for the old Google Maps add-on (com.google.android.maps, no artifact in any registry):
// follows the device's location through LocationManager while enabled and draws a dot there.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MyLocationOverlay extends Overlay implements LocationListener {
    private final Context mContext;
    private MapView mMapView;
    private MapController mMapController;
    private Location mLastFix;
    private boolean mEnabled;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLocationOverlay(Context context, MapView mapView) {
        mContext = context;
        mMapView = mapView;
        mMapController = mapView.getController();
        mPaint.setColor(Color.BLUE);
    }

    public boolean enableMyLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean any = false;
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, 0, 0, this);
                    any = true;
                }
            } catch (RuntimeException e) {
                // the provider is missing or not permitted
            }
        }
        mEnabled = any;
        return any;
    }

    public void disableMyLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(this);
        mEnabled = false;
    }

    public boolean isMyLocationEnabled() { return mEnabled; }

    public Location getLastFix() { return mLastFix; }

    public GeoPoint getMyLocation() {
        return mLastFix == null ? null
                : new GeoPoint((int) (mLastFix.getLatitude() * 1E6), (int) (mLastFix.getLongitude() * 1E6));
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastFix = location;
        if (mMapView != null) mMapView.postInvalidate();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!shadow && mEnabled && mLastFix != null) {
            drawMyLocation(canvas, mapView, mLastFix, getMyLocation(), mLastFix.getTime());
        }
    }

    protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
        Point p = mapView.getProjection().toPixels(myLocation, null);
        // Draws a plain 8-pixel blue circle; the real overlay draws its own location marker inside
        // a circle showing the fix's accuracy.
        canvas.drawCircle(p.x, p.y, 8, mPaint);
    }
}
