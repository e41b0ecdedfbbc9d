/*
 * Runnable with the same effect as FollowUserListRefresher: running it calls refreshList on the
 * held activity.
 */
package com.pelvazo.lyricplayer.android.listeners;

final class FollowUserListReloader implements Runnable {
	final FollowUserListActivity activity;

	FollowUserListReloader(FollowUserListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.refreshList();
	}
}
