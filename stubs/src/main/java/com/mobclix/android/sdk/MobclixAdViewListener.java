// Stand-in for the Mobclix ad SDK (com.mobclix.android.sdk, not served by any registry).
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
    String keywords();
    String query();
    void onSuccessfulLoad(MobclixAdView view);
    void onFailedLoad(MobclixAdView view, int errorCode);
    void onAdClick(MobclixAdView view);
    void onCustomAdTouchThrough(MobclixAdView view, String string);
    boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode);
}
