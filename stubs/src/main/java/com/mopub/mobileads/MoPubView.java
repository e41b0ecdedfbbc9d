// Stand-in for the MoPub 1.x ad SDK view (com.mopub.mobileads, not served by any registry).
// Plain: it keeps its settings, shows no ad and lets the app's ad code run.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public enum LocationAwareness { LOCATION_AWARENESS_NORMAL, LOCATION_AWARENESS_DISABLED }

    public interface OnAdClickedListener {
        void OnAdClicked(MoPubView adView);
    }

    public interface OnAdFailedListener {
        void OnAdFailed(MoPubView adView);
    }

    private String mAdUnitId;
    private String mKeywords;
    private LocationAwareness mLocationAwareness = LocationAwareness.LOCATION_AWARENESS_NORMAL;
    private Object mCustomEventMaker;
    private OnAdClickedListener mOnAdClickedListener;
    private OnAdFailedListener mOnAdFailedListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
    public String getAdUnitId() { return mAdUnitId; }
    public void setKeywords(String keywords) { mKeywords = keywords; }
    public String getKeywords() { return mKeywords; }
    public void setLocationAwareness(LocationAwareness awareness) { mLocationAwareness = awareness; }
    public void setCustomEventMaker(Object maker) { mCustomEventMaker = maker; }
    public void setOnAdClickedListener(OnAdClickedListener listener) { mOnAdClickedListener = listener; }
    public void setOnAdFailedListener(OnAdFailedListener listener) { mOnAdFailedListener = listener; }

    /** No ad server here: a load ends as a failed load. */
    public void loadAd() {
        if (mOnAdFailedListener != null) mOnAdFailedListener.OnAdFailed(this);
    }

    public void destroy() {
        removeAllViews();
        mCustomEventMaker = null;
    }

    public void setAdContentView(View view) {
        removeAllViews();
        if (view != null) addView(view);
    }

    /**
     * Empty here; MoPub logs an impression on a custom event's load and asks for its fallback ad
     * on a failure.
     */
    public void customEventDidLoadAd() { }
    public void customEventDidFailToLoadAd() { }
    /**
     * MoPub also reports the click to its server; here only the listener hears.
     */
    public void customEventActionWillBegin() {
        if (mOnAdClickedListener != null) mOnAdClickedListener.OnAdClicked(this);
    }
}
