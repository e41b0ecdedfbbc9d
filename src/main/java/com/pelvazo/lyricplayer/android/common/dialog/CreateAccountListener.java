/*
 * Handles the create-account button by logging a named event and opening CreateAccountActivity,
 * with its result sent back to the login fragment.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.view.View;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.preferences.CreateAccountActivity;

final class CreateAccountListener implements android.view.View.OnClickListener {

	final LoginDialogFragment fragment;

	CreateAccountListener(LoginDialogFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View v) {
		Log.info(" -- create new account");
		this.fragment.logEvent("new_account");
		// Uses the same request code 1 as the login paths.
		fragment.getPager().showForResult(new CreateAccountActivity(), fragment, 1);
	}
}
