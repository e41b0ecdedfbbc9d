/*
 * Dialog base that reports to TwAnalytics as if it were a screen: showing it records entering
 * getCodeName, and dismissing it records leaving, each after the underlying Dialog call completes.
 */
package com.pelvazo.lyricplayer.android.common.activity.analytics;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;

public abstract class AbsDialog extends Dialog {
	
	private Context mContext;
	
	protected AbsDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}
	
	public AbsDialog(Context context) {
		this(context, 0); 
	}

	public AbsDialog(Context context, int theme) {
		super(context, theme);
		// The context is kept only so the analytics calls in show and dismiss can pass it on.
		mContext = context;
	}

	@Override
	public void show() {
		super.show();
		Log.d("PelvaZo", "Analytics::enteredScreen " + getCodeName());
		TwAnalytics.getInstance().enteredScreen(mContext, getCodeName());
	}

	@Override
	public void dismiss() {
		super.dismiss();
		Log.d("PelvaZo", "Analytics::leavingScreen " + getCodeName());
		TwAnalytics.getInstance().leavingScreen(mContext, getCodeName());
	}

	protected abstract String getCodeName();
}
