/*
 * Describes the popular feed to the trending feed base, passing the caller's update selector with
 * the popular cache feed, string resource and an analytics screen.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.cache.TrendingCache;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class DashboardPopularFeedDesc extends DashboardTrendingFeedDesc {
	
	public DashboardPopularFeedDesc(int updateSelector) {
		super(DashboardFeed.POPULAR, 
				updateSelector,
				TrendingCache.Feed.POPULAR, 
				R.string.popular,
				PelvaZoAnalytics.TwAnalyticScreen.SONGBOX_TRENDING);
	}

}
