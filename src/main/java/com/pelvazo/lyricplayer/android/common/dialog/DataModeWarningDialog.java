/*
 * Gates a data-using action behind a warning dialog: showWarningIfNeeded asks DataManager whether
 * to warn, and then either runs the action at once or shows the dialog, where Yes runs it and No
 * just closes. The dialog's checkbox writes the warning preference as soon as it is toggled,
 * whichever button is pressed afterwards.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.preferences.DataManager;

public class DataModeWarningDialog extends MessageDialog {

	protected DataModeWarningDialog(Context pContext) {
		super(pContext);
		setIcon(android.R.drawable.ic_dialog_info);
		setTitle(pContext.getString(R.string.data_saving_mode));

		final View v = LayoutInflater.from(pContext).inflate(
				R.layout.data_warning_dialog, null, false);

		mCheckbox = (CheckBox) v.findViewById(R.id.checkbox_disable_warnings);
		mCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences prefs = buttonView.getContext()
								.getSharedPreferences(
										"PelvaZoPrefsFile",
										Context.MODE_PRIVATE);

						SharedPreferences.Editor edit = prefs.edit();
						// Stored inverted: ticking the box saves false for enable_data_warnings,
						// and unticking it saves true; commit writes the value synchronously.
						edit.putBoolean(
								"enable_data_warnings",
								!isChecked);
						edit.commit();
					}
				});
		setView(v);
	}

	private CheckBox mCheckbox;

	public static void showWarningIfNeeded(final Context ctx,
			final Runnable proceed) {
		boolean showWarn = DataManager.shouldShowDataWarning(ctx);
		if (showWarn) {
			final DataModeWarningDialog dia = new DataModeWarningDialog(ctx);
			// BUTTON2 and BUTTON1 are the negative and positive buttons; the null listener leaves
			// No with only the default close behaviour.
			dia.setButton(AlertDialog.BUTTON2, ctx.getString(R.string.no),
					(DialogInterface.OnClickListener) null);
			dia.setButton(AlertDialog.BUTTON1, ctx.getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							proceed.run();
						}
					});

			dia.show();

		} else {
			proceed.run();
		}
	}
}
