// Stand-in for the Mobclix ad SDK banner (com.mobclix.android.sdk, not served by any registry).
// Plain: keeps its listeners and ad space; no ad server here, so getAd reports a failed load.
package com.mobclix.android.sdk;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.widget.FrameLayout;

public class MobclixAdView extends FrameLayout {
    /** The error code a load gets when no ad can be had. */
    public static final int UNAVAILABLE = -503;

    private final List<MobclixAdViewListener> mListeners = new ArrayList<MobclixAdViewListener>();
    private String mAdSpace;
    private boolean mShouldRotate = true;
    private boolean mPaused;

    public MobclixAdView(Context context) { super(context); }

    public void addMobclixAdViewListener(MobclixAdViewListener listener) { mListeners.add(listener); }
    public void removeMobclixAdViewListener(MobclixAdViewListener listener) { mListeners.remove(listener); }
    public void setAdSpace(String adSpace) { mAdSpace = adSpace; }
    public void setShouldRotate(boolean shouldRotate) { mShouldRotate = shouldRotate; }
    public void pause() { mPaused = true; }
    public void resume() { mPaused = false; }

    public void getAd() {
        for (MobclixAdViewListener listener : new ArrayList<MobclixAdViewListener>(mListeners)) {
            listener.onFailedLoad(this, UNAVAILABLE);
        }
    }
}
