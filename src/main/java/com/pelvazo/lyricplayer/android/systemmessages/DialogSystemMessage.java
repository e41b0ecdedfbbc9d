/*
 * Shows one SystemMessage as an alert dialog and reports the user's button choice to the
 * activity's ManagerSystemMessages. The message travels as a Parcelable in the fragment arguments,
 * so it is available again when the fragment is re-created. setArguments(SystemMessage) must run
 * before the fragment is created, onCreate reads the message back, and onCreateDialog builds the
 * dialog from it.
 */
package com.pelvazo.lyricplayer.android.systemmessages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.model.SystemMessage;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.activity.AlertDialogForFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.library.R;

public class DialogSystemMessage extends AbsDialogFragment implements DialogInterface.OnClickListener {
	private static final String KEY_MESSAGE = DialogSystemMessage.class.getCanonicalName() + ".message";

	private SystemMessage mMessage;

	/**
	 * Must be called before showing the fragment, since onCreate reads the message from these
	 * arguments.
	 */
	public void setArguments(SystemMessage msg) {
		Bundle data = new Bundle();
		data.putParcelable(KEY_MESSAGE, msg);
		setArguments(data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMessage = getArguments().getParcelable(KEY_MESSAGE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogForFragment dialog = new AlertDialogForFragment(getContext());
		dialog.setMessage(mMessage.mText);
		// The title is set only when the message supplies a non-empty one.
		if (!TextUtils.isEmpty(mMessage.mTitle)) {
			dialog.setTitle(mMessage.mTitle);
		}

		// With close text present, both the negative and positive buttons carry that label;
		// otherwise only a positive OK button exists.
		if (!TextUtils.isEmpty(mMessage.mCloseText)) {
			dialog.setNegativeButton(mMessage.mCloseText, this);
		}

		if (!TextUtils.isEmpty(mMessage.mCloseText)) {
			dialog.setPositiveButton(mMessage.mCloseText, this);
		} else {
			dialog.setPositiveButton(R.string.ok, this);
		}

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returning null leaves the dialog built in onCreateDialog as the fragment's only UI.
		return null;
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (getDialog() == null) {
			Log.e("DialogSystemMessage::onClick no Dialog");
			return;
		}
		// Only the positive button counts as acceptance; any other button reports false.
		boolean acc = which == DialogInterface.BUTTON_POSITIVE;
		Log.v("DialogSystemMessage::onClick: acc=" + (acc ? "true" : "false"));
		getFragmentActivity().getManagerSystemMessages().onUserConfirmation(mMessage, acc);

	}
}
