// Stand-in for the old Google Maps add-on (com.google.android.maps, no artifact in any registry):
// one marker of an ItemizedOverlay.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    public static final int ITEM_STATE_FOCUSED_MASK = 4;
    public static final int ITEM_STATE_SELECTED_MASK = 2;
    public static final int ITEM_STATE_PRESSED_MASK = 1;

    protected final GeoPoint mPoint;
    protected final String mTitle;
    protected final String mSnippet;
    protected Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() { return mPoint; }
    public String getTitle() { return mTitle; }
    public String getSnippet() { return mSnippet; }
    public void setMarker(Drawable marker) { mMarker = marker; }

    /** The marker for the given state bits, or null for the overlay's default marker. */
    public Drawable getMarker(int stateBitset) {
        if (mMarker != null) setState(mMarker, stateBitset);
        return mMarker;
    }

    public static void setState(Drawable drawable, int stateBitset) {
        int[] states = new int[3];
        int n = 0;
        if ((stateBitset & ITEM_STATE_PRESSED_MASK) != 0) states[n++] = android.R.attr.state_pressed;
        if ((stateBitset & ITEM_STATE_SELECTED_MASK) != 0) states[n++] = android.R.attr.state_selected;
        if ((stateBitset & ITEM_STATE_FOCUSED_MASK) != 0) states[n++] = android.R.attr.state_focused;
        int[] set = new int[n];
        System.arraycopy(states, 0, set, 0, n);
        drawable.setState(set);
    }
}
