/*
 * A licence agreement that the user accepts once (MediaStorePurchaseActivity shows the store's).
 * show answers true when the agreement under that key was accepted before; otherwise it asks with
 * accept and refuse buttons, remembers an acceptance and then calls the activity's
 * onEulaAgreedTo, while a refusal closes the activity.
 */
package com.pelvazo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class Eula {

	/** The activity that shows the agreement goes on through this once it is accepted. */
	public interface OnEulaAgreedTo {
		void onEulaAgreedTo();
	}

	private static final String PREFERENCES_NAME = "eula";

	public static boolean show(final Activity activity, final String key, String message, String title,
			String acceptLabel, String refuseLabel) {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(key, false)) {
			return true;
		}
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(acceptLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(key, true).commit();
						if (activity instanceof OnEulaAgreedTo) {
							((OnEulaAgreedTo) activity).onEulaAgreedTo();
						}
					}
				})
				.setNegativeButton(refuseLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.show();
		return false;
	}
}
