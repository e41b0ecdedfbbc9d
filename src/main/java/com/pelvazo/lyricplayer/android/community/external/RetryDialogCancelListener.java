/*
 * No-button handler for the retry dialog: it logs, dismisses the dialog and then calls the
 * fragment's discardShare, so the pending share ends instead of being retried.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.content.DialogInterface;

import com.pelvazo.common.Log;

final class RetryDialogCancelListener implements DialogInterface.OnClickListener {
	final RetryDialogRunnable dialogRunnable;

	RetryDialogCancelListener(RetryDialogRunnable outerInst) {
		this.dialogRunnable = outerInst;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Log.debug("PostFragment::showRetryDialog: user cancelled");
		dialog.dismiss();
		dialogRunnable.fragment.discardShare();
	}
}
