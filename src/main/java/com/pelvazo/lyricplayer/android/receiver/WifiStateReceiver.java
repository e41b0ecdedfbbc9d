/*
 * Reacts to Wi-Fi state reported through the inherited callbacks: on connect it starts
 * PelvaZoDownloader with the requeue_on_wifi extra set, and on disconnect it does nothing.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.content.Intent;
import android.net.NetworkInfo;

import com.pelvazo.lyricplayer.android.common.WifiConnectionReceiver;
import com.pelvazo.lyricplayer.android.service.PelvaZoDownloader;

public class WifiStateReceiver extends WifiConnectionReceiver {

	@Override
	protected void onWifiConnected(NetworkInfo netInfo) {
		
		Intent eventIntent = new Intent(context, PelvaZoDownloader.class);
		eventIntent.putExtra("requeue_on_wifi", true);
        context.startService(eventIntent);
		
	}

	@Override
	protected void onWifiDisconnected(NetworkInfo netInfo) {
		
	}

}
