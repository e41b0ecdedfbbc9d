// Stand-in for the old Google Maps add-on's host activity (com.google.android.maps, no artifact in
// any registry): an activity that must say whether it shows a route.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();

    protected boolean isLocationDisplayed() { return false; }
}
