/*
 * Gives the cache layer a view of the dashboard. getCache hands out the fragment's home cache.
 * Both listener callbacks, despite their names, only refresh the fragment when the described feed
 * is the one on screen.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.cache.CacheComponents;

final class DashboardDataObserver implements
        HomeCacheProvider {
    final DashboardFragment fragment;

    DashboardDataObserver(DashboardFragment dashboardfragment) {
        fragment = dashboardfragment;
    }

    @Override
    public final void addCacheListener(DashboardFeedDesc dashboardfeeddesc) {
        if (fragment.currentFeed == dashboardfeeddesc.feed)
            fragment.updateViews();
    }

    @Override
    public final CacheComponents getCache() {
        return fragment.getCacheComponents().getHomeCache();
    }

    @Override
    public final void removeCacheListener(DashboardFeedDesc dashboardfeeddesc) {
        // Unlike addCacheListener, this also tells the adapter its data changed before the views
        // are updated.
        if (fragment.currentFeed == dashboardfeeddesc.feed) {
            fragment.getFeedAdapter().notifyDataSetChanged();
            fragment.updateViews();
        }
    }
}
