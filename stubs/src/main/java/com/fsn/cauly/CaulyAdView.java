// Stand-in for the Cauly ad SDK view (com.fsn.cauly, not served by any registry).
// Plain: keeps its settings and shows no ad.
package com.fsn.cauly;

import android.content.Context;
import android.widget.FrameLayout;

public class CaulyAdView extends FrameLayout {
    private CaulyAdInfo mAdInfo;
    private CaulyAdViewListener mListener;

    public CaulyAdView(Context context) { super(context); }

    public void setAdInfo(CaulyAdInfo adInfo) { mAdInfo = adInfo; }
    public void setAdViewListener(CaulyAdViewListener listener) { mListener = listener; }
}
