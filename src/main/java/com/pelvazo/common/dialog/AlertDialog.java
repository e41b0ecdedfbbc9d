/*
 * Abstract base for dialogs: it passes all three constructors straight to the platform AlertDialog
 * and consumes the hardware search key.
 */
package com.pelvazo.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.pelvazo.common.Log;

public abstract class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected AlertDialog(Context context, int theme) {
		super(context, theme);
	}

	protected AlertDialog(Context context) {
		super(context);
	}

	/**
	 * Override to prevent searches from within dialogs (keyboard search button)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled, so super.onKeyDown never sees it. Every other
        // key goes to the superclass unchanged.
        if ( keyCode == KeyEvent.KEYCODE_SEARCH ) {
			Log.v("Dialog: onKeyDown search button ignored");
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
