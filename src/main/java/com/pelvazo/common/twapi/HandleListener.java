package com.pelvazo.common.twapi;

import android.sax.EndTextElementListener;

/**
 * Keeps the handle from the user data reply on the UserInfoTask; empty text leaves it unset.
 */
final class HandleListener implements EndTextElementListener {
	final UserInfoTask task;

	HandleListener(UserInfoTask task) {
		this.task = task;
	}

	public final void end(String body) {
		if (body != null && body.length() > 0) {
			task.handle = body;
		}
	}
}
