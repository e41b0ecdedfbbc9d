/*
 * Configures a history list that loads more data through pull-to-refresh instead of when the user
 * scrolls to the bottom. It uses the songbox_list layout and the progress_zone spinner, and
 * getVisibleItems returns 1 for any adapter.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.widget.ListAdapter;

import com.pelvazo.lyricplayer.library.R;

/**
 * *This* historical activity implements pull-on-refresh to load more data
 */
public abstract class PullToRefreshHistoryAbs extends HistoryActivityAbs {

	@Override
	protected int getVisibleItems(ListAdapter adapter) {
		return 1;
	}
	

	@Override
	public int getLayoutResId() {
		return R.layout.songbox_list;
	}

	@Override
	public int getProgressBarId() {
		return R.id.progress_zone;
	}

	@Override
	public boolean willPaginateOnScrollToBottom() {
		return false;
	}

}
