/*
 * Implements a() by calling refreshFeed on the fragment passed to the constructor; the listener
 * holds no state of its own.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

/**
 * Refreshes the feed of the fragment when a pull to refresh is triggered
 */
final class FragmentRefreshListener implements com.markupartist.android.widget.c {

	/** The fragment */
	final BaseFeedListFragment fragment;

	FragmentRefreshListener(BaseFeedListFragment f) {
		fragment = f;
	}

	@Override
	public final void a() {
		fragment.refreshFeed();
	}
}
