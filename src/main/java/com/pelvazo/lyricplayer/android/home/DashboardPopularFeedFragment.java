/*
 * Shows the popular feed in the base feed fragment, update selector -1.
 */
package com.pelvazo.lyricplayer.android.home;

public class DashboardPopularFeedFragment extends DashboardFeedFragmentBase {
	
	public DashboardPopularFeedFragment() {
		super(new DashboardPopularFeedDesc(-1));
	}

}
