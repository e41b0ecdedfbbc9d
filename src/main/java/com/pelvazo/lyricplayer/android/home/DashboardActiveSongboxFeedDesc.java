/*
 * Describes the user's active songbox feed for the dashboard: a feed that needs a signed-in user,
 * pages 10 items at a time, uses at least one column, and reads its data from the active songbox
 * cache in the owner's user cache.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.cache.BaseFeedCacheArrayItem;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class DashboardActiveSongboxFeedDesc extends DashboardFeedDesc {

	private static final int PAGE_SIZE			= 10;

	public DashboardActiveSongboxFeedDesc(
			int selectorId,
			int itemLayoutId) {
		super(DashboardFeed.USER,
			  true,
			  selectorId,
			  itemLayoutId,
			  PAGE_SIZE,
			  true, // paginate
			  1, // column min
			  R.string.feed,
			  PelvaZoAnalytics.TwAnalyticScreen.SONGBOX_ACTIVE);
	}

	public DashboardActiveSongboxFeedDesc(
			int selectorId) {
		this(selectorId, R.layout.dashboard2_feeddataitem_feed);
	}

	@Override
	public BaseFeedCacheArrayItem<SongboxListItemInfo> getCache() {
		// mOwnerData must be set first, because the base class calls this from startRefreshing,
		// startExpanding and isDataTooOld.
		return mOwnerData.getDataCache().getUserCache().getActiveSongBoxCache();
	}
}
