/*
 * Dashboard feed for popular songs: it fixes the DashboardFeed id, the trending cache feed, the
 * title string and the analytics screen, taking only a position.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.cache.TrendingCache;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;

public final class PopularFeed extends TrendingDashboardFeed {

    public PopularFeed(int position_) {
        super(DashboardFeed.POPULAR, position_, TrendingCache.Feed.POPULAR, R.string.popular, TwAnalyticScreen.SONGBOX_TRENDING); 
    }

}
