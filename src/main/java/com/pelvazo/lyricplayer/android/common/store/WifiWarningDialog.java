/*
 * Shows a wifi-required warning while shopping. Continue runs the supplied callback and Cancel
 * dismisses the dialog. If the checkbox is ticked when either button is pressed,
 * store_no_wifi_check is saved as true in the shared prefs file.
 */
package com.pelvazo.lyricplayer.android.common.store;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.pelvazo.common.dialog.AlertDialog;
import com.pelvazo.lyricplayer.android.R;

/**
 * Checkbox dialog for wifi warnings when shopping
 */
public class WifiWarningDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private final Runnable mContinueListener;
	private final CheckBox mCheckBox;
	
	protected WifiWarningDialog(Context context, Runnable continueListener) {
		super(context);
		
		mContinueListener = continueListener;
		
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.wifi_warning_dialog, null);
		setView(v);
		
		mCheckBox = (CheckBox)v.findViewById(R.id.show_warning_checkbox);
		
		setTitle(context.getString(R.string.wifi_required));
		
		// Both buttons share this instance as their listener, so onClick tells them apart by
		// which.
		setButton(context.getString(R.string._continue), this);
        setButton2(context.getString(R.string.cancel), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Store the 'show warning' value.
		if ( mCheckBox.isChecked() ) {
			final SharedPreferences settings = getContext().getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("store_no_wifi_check", true);
			editor.commit();	
		}
		// Run the appropriate action
		if ( which == DialogInterface.BUTTON1 ) {
			mContinueListener.run();
		}
		else {
			dismiss();
		}
	}
}
