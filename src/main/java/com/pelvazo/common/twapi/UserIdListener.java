package com.pelvazo.common.twapi;

import android.sax.EndTextElementListener;

/**
 * Keeps the user's uuid from the user data reply on the UserInfoTask; empty text leaves it unset.
 */
final class UserIdListener implements EndTextElementListener {
	final UserInfoTask task;

	UserIdListener(UserInfoTask task) {
		this.task = task;
	}

	public final void end(String body) {
		if (body != null && body.length() > 0) {
			task.userId = body;
		}
	}
}
