/*
 * Carries out an expiring sleep timer: the playback service is told to stop, and then the stored
 * timer is reset.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvazo.lyricplayer.android.preferences.SleepTimerPreferences;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;

public class SleepTimerReceiver extends BroadcastReceiver {
	public static String ACTION_GOTO_SLEEP = "com.pelvazo.intent.GOTO_SLEEP";
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Intent i = new Intent(ctx, PelvaZoMPD.class);
		i.setAction("pelvazo.intent.action.STOP");
		// startService only queues the stop, so the service handles it after this receiver
		// returns.
		ctx.startService(i);
		SleepTimerPreferences.resetTimer(ctx);
	}
}
