// Stand-in for the old AdSense for mobile apps SDK (com.google.ads, not served by any registry).
package com.google.ads;

public interface AdViewListener {
    void onStartFetchAd();
    void onFinishFetchAd();
    void onClickAd();
}
