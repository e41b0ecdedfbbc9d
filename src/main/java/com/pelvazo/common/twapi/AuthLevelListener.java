package com.pelvazo.common.twapi;

import android.sax.EndTextElementListener;

/**
 * Keeps the auth level from the user data reply on the UserInfoTask; empty text leaves it unset.
 */
final class AuthLevelListener implements EndTextElementListener {
	final UserInfoTask task;

	AuthLevelListener(UserInfoTask task) {
		this.task = task;
	}

	public final void end(String body) {
		if (body != null && body.length() > 0) {
			task.authLevel = body;
		}
	}
}
