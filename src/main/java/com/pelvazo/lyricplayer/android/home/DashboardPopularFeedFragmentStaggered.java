/*
 * Shows the popular feed in the staggered base fragment, update selector -1.
 */
package com.pelvazo.lyricplayer.android.home;

public class DashboardPopularFeedFragmentStaggered extends DashboardFeedFragmentStaggeredBase {
	
	public DashboardPopularFeedFragmentStaggered() {
		super(new DashboardPopularFeedDesc(-1));
	}

}
