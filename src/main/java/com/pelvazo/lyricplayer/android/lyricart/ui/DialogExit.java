/*
 * Shows an alert with discard and keep buttons and reports the click back through setResult as a
 * Bundle holding one boolean. Callers read that boolean with getKeepFlag. Both buttons share this
 * class's onClick.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;

public class DialogExit extends AbsDialogFragment implements DialogInterface.OnClickListener {
	
	/**
	 * Prefixed with the class's canonical name so the flag does not collide with other keys in a
	 * shared Bundle.
	 */
	private final static String keepKey = DialogExit.class.getCanonicalName() + ".keep";
	
	public static boolean getKeepFlag(Bundle b) {
		// Returns false when the key is absent, which is Bundle.getBoolean's default.
		return b.getBoolean(keepKey);
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogForFragment dialog = new AlertDialogForFragment(getActivity());
		dialog.setMessage( R.string.lyricart_exitpopup_text );
		dialog.setPositiveButton( R.string.lyricart_exitpopup_discard, this );
		dialog.setNegativeButton( R.string.lyricart_exitpopup_keep, this );
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
	
	@Override
	public final TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clicks that arrive when no dialog was created are logged and dropped without sending any
		// result.
		if (getDialog() == null) {
			Log.verbose("DialogExit::onClick no Dialog");
			return;
		}
		
		// The flag is true only for BUTTON_NEGATIVE (keep); any other which value sends false.
		boolean keep = which == Dialog.BUTTON_NEGATIVE;
		
		Log.info("DialogExit::onClick: acc="+( keep ? "true" : "false"));
		
		Bundle b = new Bundle();
		b.putBoolean(keepKey, keep);
		setResult(Activity.RESULT_OK, b);
	}
	
}
