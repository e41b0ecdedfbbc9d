/*
 * Shows a yes/later confirmation that an app update is available and reports the user's answer to
 * the activity's update manager. setArguments stores the version info in the fragment's argument
 * bundle before configuring the base dialog's texts and buttons. On click, only the positive
 * button counts as acceptance, and the stored info is read back and passed on.
 */
package com.pelvazo.lyricplayer.android.appupdate;

import android.content.DialogInterface;
import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.model.VersionCheckInfo;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.library.R;

public class DialogAppUpdateAvailable extends DialogConfirmation
{
	private static final String		KEY_INFO	= DialogAppUpdateAvailable.class.getName() + ".info";

	public void setArguments(VersionCheckInfo info)
	{
		Bundle b = new Bundle();
		b.putParcelable(KEY_INFO, info);

		setArguments(b);
		super.setArguments(b, 0, R.string.upgrade_available_title, R.string.upgrade_available, DialogConfirmation.TEXT_BTN_YES,
				R.string.later, false, false);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		boolean acc = (which == DialogInterface.BUTTON_POSITIVE);
		Log.d("DialogAppUpdateAvailable::onClick: acc=" + (acc ? "true" : "false"));

		// Reading from the arguments rather than a field keeps the info available after the
		// fragment is recreated.
		VersionCheckInfo info = getArguments().getParcelable(KEY_INFO);

		ManagerAppUpdate mau = getFragmentActivity().getManagerAppUpdate();
		mau.onUserConfirmation(info, acc);
	}
}
