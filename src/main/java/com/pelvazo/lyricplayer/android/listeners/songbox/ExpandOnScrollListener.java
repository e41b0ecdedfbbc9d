/*
 * Watches a list's scroll events and calls BaseFeedListFragment.expandListDownward when the
 * visible rows come within pageSize rows of the end, but only while fragment.expanded is set. On
 * versions before Gingerbread the scroll-state callback handles the start of a touch scroll.
 * onScroll handles any scroll that is not idle, and a() handles a downward overscroll.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.os.Build;
import android.widget.AbsListView;

import com.pelvazo.common.Log;

/**
 * Responsible for keeping a track of state changes on the scroll listener and
 * expanding the feed when the list nears its end
 */
final class ExpandOnScrollListener implements com.markupartist.android.widget.b {

	/** The fragment */
	final BaseFeedListFragment fragment;
	/** The last scroll state the list view has been in */
	private int lastScrollState;

	ExpandOnScrollListener(BaseFeedListFragment f) {
		fragment = f;
		lastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	}

	/**
	 * On older versions of android, a touch scroll that reaches the bottom
	 * pageSize items of the list expands the feed
	 */
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Repeated reports of the same state are ignored. lastScrollState is updated before the
		// checks so that onScroll sees the new state.
		if (scrollState != lastScrollState) {
			lastScrollState = scrollState;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				if (fragment.expanded && lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					int count = view.getCount();
					int lastVisibleItem = view.getChildCount()
							+ view.getFirstVisiblePosition();
					// Example: with 50 rows, pageSize 10, first visible position 35 and 6 child
					// views, 41 + 10 = 51 >= 50, so the feed expands.
					if (count > 0
							&& lastVisibleItem + fragment.pageSize >= count) {
						Log.debug("BaseFeedListFragment::onActivityCreated::onScrollStateChanged: issue expandListDownward");
						BaseFeedListFragment.expandListDownward(fragment);
					}
				}
			}
		}
	}

	/**
	 * On Scroll, we compute if the visible items reach into the bottom
	 * pageSize items
	 */
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Calls that arrive while the list is idle never load pages.
		if (lastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& totalItemCount > 0
				&& firstVisibleItem + visibleItemCount + fragment.pageSize >= totalItemCount) {
			if (fragment.expanded) {
				Log.debug("BaseFeedListFragment::onActivityCreated::onScroll: issue expandListDownward");
				BaseFeedListFragment.expandListDownward(fragment);
			}
		}
	}

	/**
	 * An overscroll downwards expands the feed
	 */
	@Override
	public final void a(AbsListView view, boolean scrollDown) {
		if (scrollDown && fragment.expanded) {
			Log.debug("BaseFeedListFragment::onActivityCreated::onOverscrollVert: issue expandListDownward");
			BaseFeedListFragment.expandListDownward(fragment);
		}
	}
}
