/*
 * Staggered-grid version of the active songbox feed fragment; it gives the feed description a
 * staggered item layout and selector id -1.
 */
package com.pelvazo.lyricplayer.android.home;

import com.pelvazo.lyricplayer.library.R;

public class DashboardActiveSongboxFeedFragmentStaggered extends DashboardFeedFragmentStaggeredBase {

	public DashboardActiveSongboxFeedFragmentStaggered() {
		super(new DashboardActiveSongboxFeedDesc(-1, R.layout.dashboard2_feeddataitem_feed_staggered));
	}
}
