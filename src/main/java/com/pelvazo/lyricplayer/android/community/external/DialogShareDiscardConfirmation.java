/*
 * Asks the user to confirm discarding a share, with Cancel and Discard buttons. A button press
 * packs the choice into a Bundle under a private key and returns it through setResult; the
 * receiver reads it back with getDiscardResult.
 */
package com.pelvazo.lyricplayer.android.community.external;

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

public class DialogShareDiscardConfirmation extends AbsDialogFragment implements DialogInterface.OnClickListener {

	/**
	 * The key is prefixed with the canonical class name, which keeps it from clashing with other
	 * entries in the same result Bundle.
	 */
	private final static String discardKey = DialogShareDiscardConfirmation.class.getCanonicalName() + ".discard";

	@Override
	public final Dialog onCreateDialog(Bundle savedInstance) {

		AlertDialogForFragment dialog = new AlertDialogForFragment(getActivity());

		dialog.setTitle(R.string.discard_share);
		dialog.setMessage(R.string.discard_share_message);
		dialog.setNegativeButton(R.string.cancel, this);
		dialog.setPositiveButton(R.string.discard, this);

		return dialog;
	}

	/**
	 * The extras must be non-null. Bundle.getBoolean returns false when the key is absent, so a
	 * missing result reads as "do not discard".
	 */
	public static boolean getDiscardResult(Bundle extras) {

		return extras.getBoolean(discardKey);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		Bundle extras;
		boolean discard;
		Dialog myDialog;

		myDialog = getDialog();
		// With no dialog attached, no result is sent at all.
		if (myDialog == null) {
			Log.verbose("DialogDiscardConfirmation::onClick no Dialog");
		} else {
			// Only the positive (Discard) button yields true. Cancel still sends RESULT_OK, so
			// callers must check the boolean and not the result code.
			discard = which == Dialog.BUTTON_POSITIVE;
			Log.info("DialogDiscardConfirmation::onClick: acc=" + (discard ? "true" : "false"));

			extras = new Bundle();
			extras.putBoolean(discardKey, discard);
			setResult(Activity.RESULT_OK, extras);
		}
	}

	@Override
	public final TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
