package com.pelvazo.common.twapi;

import android.sax.EndTextElementListener;

/**
 * Keeps the gender from the user data reply on the UserInfoTask; empty text leaves it unset.
 */
final class GenderListener implements EndTextElementListener {
	final UserInfoTask task;

	GenderListener(UserInfoTask task) {
		this.task = task;
	}

	public final void end(String body) {
		if (body != null && body.length() > 0) {
			task.gender = body;
		}
	}
}
