/*
 * Supplies the analytics screen value and screen name used for tracking this screen.
 */
package com.pelvazo.lyricplayer.android.fragments;

import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;

public interface IAnalyticsProvider {
	
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen();

	public String getAnalyticsScreenName();
}
