/*
 * Forwards telephony call-state changes to one callback. The constructor registers this listener
 * with the TelephonyManager at once. close() clears the callback and then stops listening.
 */
package com.pelvazo.common.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** Helper class to provide listening for active call status.
 * 
 */
public class ActiveCallReceiver extends PhoneStateListener {
	
	public interface OnCallStartEndListener {
		public void onCallStart();
		public void onCallEnd();
	}
	
	private OnCallStartEndListener mListener;
	private TelephonyManager mMgr;

	public ActiveCallReceiver(Context context, OnCallStartEndListener listener) {
		
		mListener = listener;
		mMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		mMgr.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	public void close() {
		mListener = null;
		// The callback is cleared before listening stops, so a state change still being delivered
		// reaches no one.
		mMgr.listen(this, PhoneStateListener.LISTEN_NONE);
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			if (mListener != null)
				mListener.onCallEnd();
			break;
		// Ringing and off-hook both count as a call start, so a ringing call that is answered
		// calls onCallStart twice, and the later return to idle calls onCallEnd once.
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING:
			if (mListener != null)
				mListener.onCallStart();
			break;
		}
	}
}
