/*
 * Describes the photo stream feed to the trending feed base, passing the caller's update selector
 * with the photo stream cache feed, string resource and analytics screen.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.cache.TrendingCache;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class DashboardPhotostreamFeedDesc extends DashboardTrendingFeedDesc {
	
	public DashboardPhotostreamFeedDesc(int updateSelector) {
		super(DashboardFeed.PHOTOSTREAM, 
				updateSelector,
				TrendingCache.Feed.PHOTO_STREAM, 
				R.string.photo_stream,
				PelvaZoAnalytics.TwAnalyticScreen.COMMUNITY_PHOTO_STREAM);
	}

}
