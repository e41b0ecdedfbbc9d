/*
 * Receives callbacks from the feed state and redraws the owner fragment; addCacheListener
 * refreshes only progress and rows, while removeCacheListener also tells the adapter that the item
 * list changed. getCache gives the state the activity's cache service.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.cache.CacheComponents;

final class FeedStateListener implements HomeCacheProvider {
  final DashboardFeedFragmentBase owner;
  FeedStateListener(DashboardFeedFragmentBase powner) {
    owner = powner;
  }

  @Override
  public final void addCacheListener(DashboardFeedDesc state) {
    owner.updateProgressAndViews();
  }

  @Override
  public final void removeCacheListener(DashboardFeedDesc state) {
    FeedGridAdapter adapter = ((FeedGridAdapter)owner.getListAdapter());
    adapter.notifyDataSetChanged();
    owner.updateProgressAndViews();
    // With no page left in the state, the list jumps back to its first row.
    if(!owner.state.hasPage())
      owner.getListView().setSelection(0);
  }

  @Override
  public final CacheComponents getCache() {
    return ((MainTabbedActivity)owner.getActivity()).getCacheService();
  }
}
