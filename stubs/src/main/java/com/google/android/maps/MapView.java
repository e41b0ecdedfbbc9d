// Stand-in for the old Google Maps add-on (com.google.android.maps, no artifact in any registry).
// A MapView that keeps its centre, zoom and overlays and projects points by Web Mercator (256-pixel
// tiles); it draws no tiles (a plain background), draws its overlays, hands taps to them, and lays
// out children whose MapView.LayoutParams pin them to a point.
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final double TILE = 256;

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int MODE_MAP = 0;
        public static final int MODE_VIEW = 1;

        public int mode;
        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.mode = MODE_MAP;
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }

        public LayoutParams(int width, int height, int x, int y, int alignment) {
            super(width, height);
            this.mode = MODE_VIEW;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }

    private final String mApiKey;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = MIN_ZOOM;
    private boolean mZoomControls;

    public MapView(Context context, String apiKey) {
        super(context);
        mApiKey = apiKey;
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mApiKey = attrs == null ? null : attrs.getAttributeValue(null, "apiKey");
        init();
    }

    private void init() {
        setWillNotDraw(false);
        // A flat colour stands in for the map tiles that the real MapView downloads with its API
        // key; mApiKey is stored but never used here.
        setBackgroundColor(Color.rgb(0xdd, 0xe8, 0xd0));
    }

    public MapController getController() { return mController; }
    public List<Overlay> getOverlays() { return mOverlays; }
    public GeoPoint getMapCenter() { return mCenter; }
    public int getZoomLevel() { return mZoom; }
    /**
     * Always 21 in this stub, while the real MapView's maximum depends on the map data at the
     * current centre.
     */
    public int getMaxZoomLevel() { return MAX_ZOOM; }
    /**
     * Shows nothing and ignores takeFocus, unlike the real MapView, which displays its zoom
     * controls.
     */
    public void displayZoomControls(boolean takeFocus) { }
    /**
     * Only records the flag: no zoom controls appear, unlike the real MapView.
     */
    public void setBuiltInZoomControls(boolean on) { mZoomControls = on; }

    void setCenter(GeoPoint center) {
        mCenter = center;
        requestLayout();
        invalidate();
    }

    int setZoom(int zoom) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        requestLayout();
        invalidate();
        return mZoom;
    }

    public int getLatitudeSpan() {
        GeoPoint top = getProjection().fromPixels(0, 0);
        GeoPoint bottom = getProjection().fromPixels(0, getHeight());
        return Math.abs(top.getLatitudeE6() - bottom.getLatitudeE6());
    }

    public int getLongitudeSpan() {
        double degrees = getWidth() * 360.0 / worldSize();
        return (int) Math.round(Math.min(degrees, 360.0) * 1E6);
    }

    private double worldSize() { return TILE * (1 << mZoom); }

    private double worldX(GeoPoint p) {
        return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize();
    }

    private double worldY(GeoPoint p) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, p.getLatitudeE6() / 1E6));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    public Projection getProjection() {
        return new Projection() {
            @Override
            public Point toPixels(GeoPoint in, Point out) {
                if (out == null) out = new Point();
                out.x = (int) Math.round(worldX(in) - worldX(mCenter) + getWidth() / 2.0);
                out.y = (int) Math.round(worldY(in) - worldY(mCenter) + getHeight() / 2.0);
                return out;
            }

            @Override
            public GeoPoint fromPixels(int x, int y) {
                double wx = worldX(mCenter) + x - getWidth() / 2.0;
                double wy = worldY(mCenter) + y - getHeight() / 2.0;
                double lon = wx / worldSize() * 360.0 - 180.0;
                double n = Math.PI * (1 - 2 * wy / worldSize());
                double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
                return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
            }

            @Override
            public float metersToEquatorPixels(float meters) {
                return (float) (meters / (40075016.686 / worldSize()));
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) overlay.draw(canvas, this, true);
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) overlay.draw(canvas, this, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift is handled, as a tap passed to the overlays from the top one down.
        // Dragging and pinching neither pan nor zoom here, as they do in the real MapView.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            GeoPoint tapped = getProjection().fromPixels((int) event.getX(), (int) event.getY());
            for (int i = mOverlays.size() - 1; i >= 0; i--) {
                if (mOverlays.get(i).onTap(tapped, this)) return true;
            }
        }
        return isClickable() || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            int x = 0, y = 0;
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) params;
                if (lp.mode == LayoutParams.MODE_MAP && lp.point != null) {
                    getProjection().toPixels(lp.point, p);
                    x = p.x + lp.x;
                    y = p.y + lp.y;
                } else {
                    x = lp.x;
                    y = lp.y;
                }
                int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
                int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
                if (horizontal == Gravity.CENTER_HORIZONTAL) x -= w / 2;
                else if (horizontal == Gravity.RIGHT) x -= w;
                if (vertical == Gravity.CENTER_VERTICAL) y -= h / 2;
                else if (vertical == Gravity.BOTTOM) y -= h;
            }
            child.layout(x, y, x + w, y + h);
        }
    }
}
