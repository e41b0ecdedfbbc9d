/*
 * Dialog cancel listener that logs the cancellation and marks the login of the activity it was
 * built with as cancelled (its mCanceledLogin). It holds no other state.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.DialogInterface;

import com.pelvazo.common.Log;

final class ChangeScreenNameCancelListener implements DialogInterface.OnCancelListener {
	private final ChangeScreenNameActivity screenNameActivity;

	ChangeScreenNameCancelListener(
			ChangeScreenNameActivity screenNameActivity) {
		this.screenNameActivity = screenNameActivity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		Log.debug("Create Screen Name Activity - User cancelled login");
		this.screenNameActivity.mCanceledLogin = true;
	}
}
