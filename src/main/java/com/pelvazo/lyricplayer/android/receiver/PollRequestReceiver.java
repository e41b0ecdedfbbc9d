/*
 * Starts the notification service in response to a poll broadcast, but only while an active
 * network is connected.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvazo.lyricplayer.android.service.NotificationService;

public class PollRequestReceiver extends BroadcastReceiver {

	/* (non-Javadoc)
	* @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	* android.content.Intent)
	 */

	@Override
	public void onReceive(Context context, Intent intent) {
		
		ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null check below
		// must come before isConnected.
		NetworkInfo info = mgr.getActiveNetworkInfo();
		if(info != null && info.isConnected()) {
			
			// only poll while a network connection is available
			NotificationService.start(context, true, false);
		}		
	}

}
