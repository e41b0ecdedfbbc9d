/*
 * Yes-button handler for the retry dialog: it logs and dismisses the dialog before running the
 * wrapped retry action, so the action starts with the dialog already gone.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.content.DialogInterface;

import com.pelvazo.common.Log;

final class RetryDialogOkListener implements DialogInterface.OnClickListener {
	private final Runnable on;
	final RetryDialogRunnable dialogRunnable;

	RetryDialogOkListener(RetryDialogRunnable outerInst, Runnable on) {
		this.dialogRunnable = outerInst;
		this.on = on;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Log.debug("PostFragment::showRetryDialog: user retrying");
		dialog.dismiss();
		on.run();
	}
}
