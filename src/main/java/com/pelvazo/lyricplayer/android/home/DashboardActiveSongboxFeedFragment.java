/*
 * Dashboard fragment that shows the active songbox feed with the default item layout.
 */
package com.pelvazo.lyricplayer.android.home;

public class DashboardActiveSongboxFeedFragment extends DashboardFeedFragmentBase {

	public DashboardActiveSongboxFeedFragment() {
		super(new DashboardActiveSongboxFeedDesc(-1));
	}
}
