/*
 * Base for dashboard feeds backed by the trending cache: it builds an uncached feed with a page
 * size of 8 and 2 columns, and resolves its cache from the listener by trending feed.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.cache.RefreshableArrayCache;
import com.pelvazo.lyricplayer.android.cache.TrendingCache;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;

public class TrendingDashboardFeed extends DashboardFeedDesc {

    public final TrendingCache.Feed trendingFeed;
    
    public TrendingDashboardFeed(DashboardFeed feed_, int position_, TrendingCache.Feed trendingFeed_, int titleResId, TwAnalyticScreen analyticsScreen_) {
        super(feed_, false, position_, R.layout.dashboard2_feeddataitem_trending, 8, 2, titleResId, analyticsScreen_); 
        this.trendingFeed = trendingFeed_;
    }
    
    @Override
    public final RefreshableArrayCache<SongboxListItemInfo> createCache() {
        // listener must be set before reload, loadNextPage or needsRefresh run, since each goes
        // through createCache and a null listener would throw here.
        return listener.getCache().getFeedCache(trendingFeed);
    }
 
}
