/*
 * Forwards each received broadcast to the PelvaZoMPD service by copying its action, data, type and
 * extras into a new explicit service intent.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;

public class ExternalCommandReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, PelvaZoMPD.class);
		i.setAction(intent.getAction());

		i.setDataAndType(intent.getData(), intent.getType());
		// getExtras is null when the broadcast carried none, so extras are copied only when
		// present.
		if (intent.getExtras() != null) {
			i.putExtras(intent.getExtras());
		}
		
		context.startService(i);
	}
}
