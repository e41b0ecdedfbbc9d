/*
 * Player screen for local playback: reports the local now-playing analytics screen, gives no
 * preview caller and turns purchasing off.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;

public class MusicPlayerActivity extends AbsPlayerActivity {

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {

		return PelvaZoAnalytics.TwAnalyticScreen.NOW_PLAYING_LOCAL;
	}

	@Override
	protected String getPreviewCaller() {

		return null;
	}

	@Override
	protected boolean isPurchasingEnabled() {

		return false;
	}

}
