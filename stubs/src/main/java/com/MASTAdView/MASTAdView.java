// Stand-in for the MAST ad SDK view (com.MASTAdView, not served by any registry).
// Plain: no ad server here, so an update reports a download error to the app.
package com.MASTAdView;

import android.content.Context;

public class MASTAdView extends MASTAdViewCore {
    private final int mSite;
    private final int mZone;
    private String mAdserverURL;
    private boolean mLocationDetection;
    private MASTOnAdClickListener mOnAdClickListener;
    private MASTOnAdDownload mOnAdDownload;

    public MASTAdView(Context context, int site, int zone) {
        super(context);
        mSite = site;
        mZone = zone;
    }

    public void setAdserverURL(String url) { mAdserverURL = url; }
    public void setLocationDetection(boolean detection) { mLocationDetection = detection; }
    public void setOnAdClickListener(MASTOnAdClickListener listener) { mOnAdClickListener = listener; }
    public void setOnAdDownload(MASTOnAdDownload listener) { mOnAdDownload = listener; }

    public void update() {
        if (mOnAdDownload != null) {
            mOnAdDownload.begin(this);
            mOnAdDownload.error(this, "no ad server");
        }
    }

    public void destroy() {
        removeAllViews();
        mOnAdDownload = null;
    }
}
