/*
 * Abstract alert dialog that subclasses fill in to expose the entered username and password.
 */
package com.pelvazo.common.dialog;

import android.app.AlertDialog;
import android.content.Context;

public abstract class LoginDialog extends AlertDialog {
	protected LoginDialog(Context context) {
		super(context);
	}
	public abstract String getUsername();
	public abstract String getPassword();
	
	
}
