// Stand-in for the old AdSense for mobile apps view (com.google.ads, not served by any registry).
// Plain: no ad server here; a fetch starts and finishes with nothing shown.
package com.google.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class GoogleAdView extends FrameLayout {
    private AdViewListener mListener;

    public GoogleAdView(Context context) { super(context); }

    public void setAdViewListener(AdViewListener listener) { mListener = listener; }

    public void showAds(AdSenseSpec spec) {
        if (mListener != null) {
            mListener.onStartFetchAd();
            mListener.onFinishFetchAd();
        }
    }
}
