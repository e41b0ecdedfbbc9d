/*
 * Abstract contract for an ad network integration: set up with an analytics tracker and an
 * activity, accept keywords, build the ad view for a user session, start conversion tracking and
 * release on destroy.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.content.Context;

import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;

public abstract class AdNetworkAdapter {
    public abstract void initialize(PelvaZoAnalytics tracker, Activity activity);
    public abstract void setKeywords(String keywords);
    public abstract void onDestroy(Activity activity);
    public abstract void setupAdView(Activity comp, boolean isEssentials, UserSession2 session);
    public abstract void startConversionTrackerWithGoalId(Context ctx);
}
