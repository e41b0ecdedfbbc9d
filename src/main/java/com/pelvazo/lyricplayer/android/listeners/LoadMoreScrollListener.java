/*
 * Scroll listener that asks the email search screen to load the next page once the list reaches
 * its end and the screen's dataState says more items exist.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.widget.AbsListView;

final class LoadMoreScrollListener implements AbsListView.OnScrollListener {
	final EmailSearchResultsActivity activity;

	
	LoadMoreScrollListener(EmailSearchResultsActivity act)
	{
		activity = act;
	}
	
	@Override
	public final void onScroll(AbsListView view,
			int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {	
		// Example: first visible 10 with 8 visible and 18 in total gives 18 >= 18, so loading
		// starts. With 17 or fewer shown, nothing happens.
		if (activity.dataState == EmailSearchResultsActivity.DataState.HAS_MORE_ITEMS
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			activity.loadMoreResults();
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view,
			int scrollState) { }
}
