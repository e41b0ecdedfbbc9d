/*
 * Starts UpdateService when a package broadcast names this app's own package.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvazo.lyricplayer.android.service.UpdateService;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (intent.getData() != null) {
			// Data looks like package:com.pelvazo.lyricplayer.android, so stripping the prefix
			// leaves the bare name to compare with this app's.
			String packageName = intent.getDataString().replace("package:", "");
			if (packageName.equals(ctx.getApplicationInfo().packageName)) {
				ctx.startService(new Intent(ctx, UpdateService.class));
			}
		}
	}
}
