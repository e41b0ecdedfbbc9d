/*
 * Registers itself for call-state changes when constructed and maps ringing or off-hook to
 * onCallStart and idle to onCallEnd. Calling close clears the listener and unregisters it.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 *  Notifies a listener when a phone call starts or ends
 */
public class ActiveCallReceiver extends PhoneStateListener
{
	public interface OnCallStartEndListener
	{
		void onCallStart();
		void onCallEnd();
	}
	
	private OnCallStartEndListener mListener;
	private TelephonyManager mMgr;
	
	public ActiveCallReceiver(Context context, OnCallStartEndListener listener)
	{
		mListener = listener;
		mMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mMgr.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	public void close()
	{
		// The listener is cleared before unregistering, so any callback that still arrives is
		// dropped by the null checks below.
		mListener = null;
		mMgr.listen(this, PhoneStateListener.LISTEN_NONE);
	}
		
	@Override
	public void onCallStateChanged(int state, String incomingNumber) 
	{
		super.onCallStateChanged(state, incomingNumber);
		
		// Ringing and off-hook both count as a start, so an answered incoming call can trigger
		// onCallStart twice.
		if ((state == TelephonyManager.CALL_STATE_RINGING)
				|| (state == TelephonyManager.CALL_STATE_OFFHOOK))
		{
			if (mListener != null)
				mListener.onCallStart();
		}
		else if (state == TelephonyManager.CALL_STATE_IDLE)
		{
			if (mListener != null)
				mListener.onCallEnd();
		}
	}
}
