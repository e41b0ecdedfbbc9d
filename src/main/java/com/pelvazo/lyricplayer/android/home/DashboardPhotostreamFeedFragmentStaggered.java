/*
 * Shows the photo stream feed in the staggered base fragment, update selector -1.
 */
package com.pelvazo.lyricplayer.android.home;

public class DashboardPhotostreamFeedFragmentStaggered extends DashboardFeedFragmentStaggeredBase {
	
	public DashboardPhotostreamFeedFragmentStaggered() {
		super(new DashboardPhotostreamFeedDesc(-1));
	}

}
