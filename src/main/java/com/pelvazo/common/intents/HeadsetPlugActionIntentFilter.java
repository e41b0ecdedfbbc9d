package com.pelvazo.common.intents;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/*
 * A convenience filter that captures all the actions related to the headset
 * plug states
 */
public class HeadsetPlugActionIntentFilter extends IntentFilter {
	
	public HeadsetPlugActionIntentFilter() {
		super(Intent.ACTION_HEADSET_PLUG);
		addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		// The legacy Bluetooth headset action is named by string because no platform constant is
		// used for it.
		addAction("android.bluetooth.intent.action.HEADSET_STATE_CHANGED");
	}

}
