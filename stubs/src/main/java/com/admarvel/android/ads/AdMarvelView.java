// Stand-in for the AdMarvel ad SDK view (com.admarvel.android.ads, not served by any registry).
// Plain: no ad server here, so a request reports a failed ad to the app.
package com.admarvel.android.ads;

import java.util.Map;

import android.content.Context;
import android.widget.FrameLayout;

public class AdMarvelView extends FrameLayout {

    public interface AdMarvelViewListener {
        void onRequestAd(AdMarvelView view);
        void onReceiveAd(AdMarvelView view);
        void onFailedToReceiveAd(AdMarvelView view);
        void onClickAd(AdMarvelView view, String targetUrl);
    }

    private AdMarvelViewListener mListener;
    private boolean mEnableClickRedirect;

    public AdMarvelView(Context context) { super(context); }

    public void setListener(AdMarvelViewListener listener) { mListener = listener; }
    public void setEnableClickRedirect(boolean enable) { mEnableClickRedirect = enable; }

    public void requestNewAd(Map<String, String> targetParams) {
        if (mListener != null) {
            mListener.onRequestAd(this);
            mListener.onFailedToReceiveAd(this);
        }
    }
}
