/*
 * Handles the PelvaZo login button by logging a named event and opening the UserLoginActivity
 * screen, with its result sent back to the fragment.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.view.View;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.preferences.UserLoginActivity;

final class PelvaZoLoginListener implements android.view.View.OnClickListener {

	final LoginDialogFragment fragment;

	PelvaZoLoginListener(LoginDialogFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View v) {
		Log.info(" -- login with pelvazo");
		// Logs a named event, unlike the social listeners, which call the analytics login-attempt
		// tracker.
		fragment.logEvent("login_pelvazo");
		fragment.getPager().showForResult(new UserLoginActivity(), fragment, 1);
	}
}
