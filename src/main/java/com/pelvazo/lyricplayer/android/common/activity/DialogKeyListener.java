/*
 * Forwards every key event from a dialog to AbsDialogFragment.onDialogKey for the held fragment.
 * It returns that result, which the OnKeyListener contract reads as whether the key was consumed.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    final AbsDialogFragment fragment;
    
	DialogKeyListener(final AbsDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onKey(final DialogInterface dialog, int keyCode,
	        final KeyEvent event) {
		return this.fragment.onDialogKey(keyCode, event);
	}
}
