/*
 * Button listener that cancels its dialog rather than dismissing it, so any cancel listener set on
 * the dialog also fires.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	final PostFragment fragment;

	DialogCancelListener(PostFragment outerInst) {
		this.fragment = outerInst;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
