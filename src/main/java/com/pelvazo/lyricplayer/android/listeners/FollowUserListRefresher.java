/*
 * Runnable that calls refreshList on the FollowUserListActivity it was given, on whichever thread
 * runs it.
 */
package com.pelvazo.lyricplayer.android.listeners;

final class FollowUserListRefresher implements Runnable {
	final FollowUserListActivity activity;

	FollowUserListRefresher(FollowUserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.refreshList();
	}
}
