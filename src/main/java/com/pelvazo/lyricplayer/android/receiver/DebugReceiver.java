/*
 * Every broadcast delivered to this receiver makes onReceive throw a RuntimeException, so it never
 * does any work.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DebugReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
        throw new RuntimeException("Sorry dude, DebugReceiver is disabled in release builds.");
	}
}
