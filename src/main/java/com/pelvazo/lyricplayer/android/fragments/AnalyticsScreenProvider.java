/*
 * Supplies an analytics screen value and a screen name string for PelvaZoAnalytics.
 */
package com.pelvazo.lyricplayer.android.fragments;

import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;

public interface AnalyticsScreenProvider {
	PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen();

	String getScreenName();
}
