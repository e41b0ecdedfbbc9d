/*
 * Asks the user whether to turn on location services. "Yes" runs onClick, which opens the system
 * location-source settings and, if no activity can handle that, opens the security settings
 * instead. "No" has no listener, so it only closes the alert. onCreateView returns null, so the
 * fragment shows only the alert built in createDialog.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;

public class EnableLocationServiceDialog extends AbsDialogFragment implements DialogInterface.OnClickListener {
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogForFragment dialog = new AlertDialogForFragment(getActivity());

		dialog.setMessage(R.string.location_service_body_center);
		dialog.setTitle(R.string.location_service_title);	
		dialog.setPositiveButton(R.string.yes, this);
		// A null listener means "no" only dismisses the dialog, and nothing is launched.
		dialog.setNegativeButton(R.string.no, null);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The settings screens open only while a created dialog exists; otherwise the click is
		// just logged.
		if (getDialog() == null) {
			Log.verbose("AbsDialogFragment::onClick no Dialog");
			return;
		}
		Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		try {
			startActivity(i);
		} catch (android.content.ActivityNotFoundException e) {
			Log.info("Could not launch location settings.  Trying security settings...");
			i = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			try {
				startActivity(i);
			} catch (android.content.ActivityNotFoundException e2) {
				Log.info("Could not launch security settings.");
			}
		}
	}

	@Override
	public final TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}
}
