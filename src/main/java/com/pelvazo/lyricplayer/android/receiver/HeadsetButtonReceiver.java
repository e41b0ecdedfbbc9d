/*
 * Passes each media-button broadcast to PelvaZoMPD, which decides whether to consume it, and then
 * stops the broadcast when asked to.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;

public class HeadsetButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("HeadsetButtonReceiver::onReceive: i=" + intent);
		boolean abort = PelvaZoMPD.handleHeadsetButtonReceiverIntent(intent);

		if(abort) {
			Log.v("HeadsetButtonReceiver::onReceive: will abort broadcast");
			// abortBroadcast applies only to ordered broadcasts, so it is called just for those.
			if(isOrderedBroadcast()) {
				abortBroadcast();
			}
		}
	}
}
