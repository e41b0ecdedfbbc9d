/*
 * Shows the photo stream feed in the base feed fragment, update selector -1.
 */
package com.pelvazo.lyricplayer.android.home;

public class DashboardPhotostreamFeedFragment extends DashboardFeedFragmentBase {
	
	public DashboardPhotostreamFeedFragment() {
		super(new DashboardPhotostreamFeedDesc(-1));
	}

}
