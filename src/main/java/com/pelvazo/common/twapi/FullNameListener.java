package com.pelvazo.common.twapi;

import android.sax.EndTextElementListener;

/**
 * Keeps the full name from the user data reply on the UserInfoTask; empty text leaves it unset.
 */
final class FullNameListener implements EndTextElementListener {
	final UserInfoTask task;

	FullNameListener(UserInfoTask task) {
		this.task = task;
	}

	public final void end(String body) {
		if (body != null && body.length() > 0) {
			task.fullName = body;
		}
	}
}
