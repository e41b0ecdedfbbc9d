/*
 * Submit button handler that passes the typed screen name to ChangeScreenNameActivity.submitHandle
 * for the activity it was built with.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.view.View;

final class ScreenNameClickListener implements View.OnClickListener {
	final ChangeScreenNameActivity activity;

	ScreenNameClickListener(ChangeScreenNameActivity changeScreenNameActivity) {
		this.activity = changeScreenNameActivity;
	}

	@Override
	public final void onClick(View v) {
		ChangeScreenNameActivity.submitHandle(this.activity);
	}
}
