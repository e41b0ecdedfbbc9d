package com.pelvazo.common.twapi;

import android.sax.EndTextElementListener;

/**
 * Keeps the birth date from the user data reply on the UserInfoTask; empty text leaves it unset.
 */
final class BirthDateListener implements EndTextElementListener {
	final UserInfoTask task;

	BirthDateListener(UserInfoTask task) {
		this.task = task;
	}

	public final void end(String body) {
		if (body != null && body.length() > 0) {
			task.birthDate = body;
		}
	}
}
