/*
 * Describes the trending dashboard feed: it passes fixed layout and display settings to
 * DashboardFeedDesc and gets its data from the owner's trending cache for the feed it was built
 * with.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.cache.BaseFeedCacheArrayItem;
import com.pelvazo.lyricplayer.android.cache.TrendingCache;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class DashboardTrendingFeedDesc extends DashboardFeedDesc {
  public final TrendingCache.Feed mFeedCache;

  public DashboardTrendingFeedDesc(DashboardFeed feed, int selectorId,
      TrendingCache.Feed feedCache, int title, PelvaZoAnalytics.TwAnalyticScreen screen) {
    // Only feed, selectorId, title and screen vary; the other arguments are fixed, so every
    // trending feed shares them.
    super(feed, false, selectorId, R.layout.dashboard2_feeddataitem_trending,
        8, true, 2, title, screen);

    mFeedCache = feedCache;
  }

  @Override
  public BaseFeedCacheArrayItem<SongboxListItemInfo> getCache() {
    // The cache is looked up on each call rather than kept in a field.
    return mOwnerData.getDataCache().getTrendingCache(mFeedCache);
  }
}
