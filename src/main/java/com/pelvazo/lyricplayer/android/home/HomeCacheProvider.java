package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.cache.CacheComponents;

/**
 * Contract for supplying the home cache and for registering or unregistering feed descriptions as
 * cache listeners.
 */
public interface HomeCacheProvider {
    void addCacheListener(DashboardFeedDesc dashboardFeedDesc);

    CacheComponents getCache();

    void removeCacheListener(DashboardFeedDesc dashboardFeedDesc);
}
