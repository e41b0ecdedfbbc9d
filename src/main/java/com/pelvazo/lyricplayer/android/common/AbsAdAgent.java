/*
 * Defines what an ad integration must provide: initialization with analytics and an activity, ad
 * view setup for a user, keyword targeting, conversion tracking, and teardown when the activity is
 * destroyed.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.content.Context;

import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;

public abstract class AbsAdAgent {
	public abstract void startConversionTrackerWithGoalId(Context context);
	
	public abstract void onDestroy(Activity activity);
	
	public abstract void initialize(PelvaZoAnalytics pelvaZoAnalytics, Activity lyricPlayerOnline);

	public abstract void setupAdView(Activity lyricPlayerOnline, boolean b,
			User user);

	public abstract void setKeywords(String keywords);
}
