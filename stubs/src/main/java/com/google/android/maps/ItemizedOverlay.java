// Stand-in for the old Google Maps add-on (com.google.android.maps, no artifact in any registry):
// an overlay of markers that the subclass creates by index; populate() reads them in, draw() puts
// each marker at its point, and a tap on a marker calls onTap(index).
package com.google.android.maps;

import java.util.ArrayList;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable mDefaultMarker;
    private final ArrayList<Item> mItems = new ArrayList<Item>();
    private int mLastFocusedIndex = -1;

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        mItems.clear();
        int n = size();
        for (int i = 0; i < n; i++) mItems.add(createItem(i));
    }

    public final Item getItem(int position) { return mItems.get(position); }

    public int getLastFocusedIndex() { return mLastFocusedIndex; }

    protected void setLastFocusedIndex(int lastFocusedIndex) { mLastFocusedIndex = lastFocusedIndex; }

    /** The item drawn at the given place in the drawing order: southern items last, on top. */
    protected int getIndexToDraw(int drawingOrder) {
        ArrayList<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < mItems.size(); i++) order.add(i);
        java.util.Collections.sort(order, new java.util.Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int la = mItems.get(a).getPoint().getLatitudeE6();
                int lb = mItems.get(b).getPoint().getLatitudeE6();
                return la > lb ? -1 : la < lb ? 1 : 0;
            }
        });
        return order.get(drawingOrder);
    }

    protected static Drawable boundCenter(Drawable balloon) {
        int w = balloon.getIntrinsicWidth(), h = balloon.getIntrinsicHeight();
        balloon.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return balloon;
    }

    protected static Drawable boundCenterBottom(Drawable balloon) {
        int w = balloon.getIntrinsicWidth(), h = balloon.getIntrinsicHeight();
        balloon.setBounds(-w / 2, -h, w - w / 2, 0);
        return balloon;
    }

    private Drawable markerOf(int index) {
        Drawable marker = mItems.get(index).getMarker(index == mLastFocusedIndex ? OverlayItem.ITEM_STATE_FOCUSED_MASK : 0);
        return marker != null ? marker : mDefaultMarker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Skips the shadow pass entirely; the real ItemizedOverlay also draws a shadow for each
        // marker when shadow is true.
        if (shadow) return;
        Point p = new Point();
        for (int i = 0; i < mItems.size(); i++) {
            int index = getIndexToDraw(i);
            Drawable marker = markerOf(index);
            if (marker == null) continue;
            mapView.getProjection().toPixels(mItems.get(index).getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    protected boolean onTap(int index) { return false; }

    @Override
    public boolean onTap(GeoPoint tapped, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(tapped, null);
        Point p = new Point();
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int index = getIndexToDraw(i);
            Drawable marker = markerOf(index);
            if (marker == null) continue;
            mapView.getProjection().toPixels(mItems.get(index).getPoint(), p);
            Rect bounds = new Rect(marker.getBounds());
            bounds.offset(p.x, p.y);
            if (bounds.contains(tap.x, tap.y)) {
                mLastFocusedIndex = index;
                return onTap(index);
            }
        }
        return false;
    }
}
