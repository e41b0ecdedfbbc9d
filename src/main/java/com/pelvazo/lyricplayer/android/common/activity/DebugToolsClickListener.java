/*
 * Dialog click listener that, for any button, calls deleteAccount with a session from the hosting
 * MainTabbedActivity and an UnlinkAccountsCallback that reaches the screen through this listener.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.DialogInterface;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.GigyaTool;

final class DebugToolsClickListener implements DialogInterface.OnClickListener {

	final DebugToolsActivity	activity;


	DebugToolsClickListener(DebugToolsActivity a) {
		activity = a;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		GigyaTool.deleteAccount(((MainTabbedActivity)activity.getActivity()).createGigyaSession(),new UnlinkAccountsCallback(this));
		
	}
	
}
