/*
 * Reports the progress of the account deletion started by DebugToolsClickListener, using long
 * toasts on the owner's activity plus tagged debug logs. onStart warns that a second toast will
 * follow, onSuccess confirms the unlink, and onError shows and logs the status code and message.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.ResultCallback;

final class UnlinkAccountsCallback implements ResultCallback<Boolean> {

	final DebugToolsClickListener	owner;


	UnlinkAccountsCallback(DebugToolsClickListener _owner) {
		owner = _owner;
	}


	@Override
	public void onSuccess() {
		Toast.makeText(owner.activity.getActivity(),
				"Unlinked all social accounts", Toast.LENGTH_LONG).show();
		Log.debugTagged("SongApp", "DebugTools: Unlinked all accounts");
	}


	@Override
	public void onStart() {
		Toast.makeText(
				owner.activity.getActivity(),
				"Sit and wait a moment for the deletion to complete.  You'll get another toast when it does",
				Toast.LENGTH_LONG).show();
		Log.debugTagged("SongApp",
				"DebugTools: Attempting to delete a users's gigya account...");
	}


	@Override
	public void onError(int statusCode, String statusMsg, Exception e) {
		// The exception goes to the log only; the toast shows just the code and message.
		Log.verboseTaggedWithThrowable("SongApp",
				"While attempting to delete gigya info " + statusCode + " "
						+ statusMsg, e);
		Toast.makeText(owner.activity.getActivity(),
				"Error unlinking accounts: " + statusCode + " " + statusMsg,
				Toast.LENGTH_LONG).show();
	}
}
