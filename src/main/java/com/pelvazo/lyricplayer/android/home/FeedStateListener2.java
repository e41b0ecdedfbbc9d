/*
 * Receives the feed's callbacks through the HomeCacheProvider interface. Adding a listener only
 * updates the view state. Removing one notifies the adapter that the data changed, then updates
 * the view. getCache supplies the activity's cache service.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.cache.CacheComponents;

final class FeedStateListener2 implements HomeCacheProvider {

	final DashboardFeedFragmentStaggeredBase owner;

	FeedStateListener2(DashboardFeedFragmentStaggeredBase owner) {
		this.owner = owner;
	}

	//
	// HomeCacheProvider
	//

	@Override
	public final void addCacheListener(DashboardFeedDesc feed) {
		owner.updateViewState();
	}

	@Override
	public final void removeCacheListener(DashboardFeedDesc feed) {
		((DashboardFeedAdapter2)owner.getGridAdapter()).notifyDataSetChanged();

		owner.updateViewState();
		// When the feed has no page, as right after a reload, the grid jumps back to its top.
		if (!owner.feedState.hasPage()) {
			owner.getGridView().setSelectionToTop();
		}
	}

	@Override
	public final CacheComponents getCache() {
		MainTabbedActivity mainActivity = (MainTabbedActivity) this.owner.getActivity();
		return mainActivity.getCacheService();
	}
}
