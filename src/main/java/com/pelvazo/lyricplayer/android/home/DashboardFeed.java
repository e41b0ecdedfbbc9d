/*
 * Names the three dashboard feeds; DashboardFeedDesc also uses the names to build saved-state
 * keys.
 */
package com.pelvazo.lyricplayer.android.home;

public enum DashboardFeed {

	USER,
	POPULAR,
	PHOTOSTREAM,
}
