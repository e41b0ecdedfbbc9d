/*
 * Button handler for the screen name error alert. It dismisses the progress dialog if one exists
 * and closes the screen name fragment, which abandons the change.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.DialogInterface;

final class ScreenNameDismissClickListener implements DialogInterface.OnClickListener {
	final ChangeScreenNameActivity activity;

	ScreenNameDismissClickListener(ChangeScreenNameActivity changeScreenNameActivity) {
		this.activity = changeScreenNameActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(this.activity.progressDialog != null) {
			this.activity.progressDialog.dismiss();
		}
		this.activity.removeFromPager();
	}
}
