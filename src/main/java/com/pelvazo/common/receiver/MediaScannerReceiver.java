package com.pelvazo.common.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvazo.common.Log;

/** Helper class that registers to receive Media Scanner Started / Finished 
 *  notifications.  It is up to subclasses to override the provided empty
 *  methods to process onStart / onFinished events.
 */
public class MediaScannerReceiver extends SyncBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("PelvaZo", "MediaScannerReceiver receiving," +
				" action is: " + intent.getAction());
		// Any other action is ignored, and so is an intent with no action.
		if(Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction()))
			onStart();
		else if(Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction()))
			onFinished();
	}

	
	/** called when the Media Scanner begins processing data */
	public void onStart() {}
	
	/** called after the Media Scanner finishes processing data. */
	public void onFinished() {}
	
	
	public void startListening(Context context) {
		IntentFilter filterStart = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		IntentFilter filterEnd = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Scanner broadcasts carry a file URI as data, so a filter without this scheme would never
		// match them.
		filterStart.addDataScheme("file");
		filterEnd.addDataScheme("file");
		// Both filters share one underlying receiver, so the single unregister in stopListening
		// removes both.
		register(context, filterStart);
		register(context, filterEnd);
	}
	
	public void stopListening(Context context) {
		unregister(context);
	}
	
}
