/*
 * Media search screen based on MediaSearchActivityBase that shows no fragment title and reports
 * itself to analytics as the search-results screen.
 */
package com.pelvazo.lyricplayer.android.search;

import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;

public class MediaSearchActivity extends MediaSearchActivityBase
{
	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
		return null;
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.SEARCH_RESULTS;
	}
	

}
