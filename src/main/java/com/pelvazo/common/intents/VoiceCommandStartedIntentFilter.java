/*
 * Matches both the voice command started and stopped broadcasts, so one receiver sees each
 * transition.
 */
package com.pelvazo.common.intents;

import android.content.IntentFilter;

public class VoiceCommandStartedIntentFilter extends IntentFilter {
	public VoiceCommandStartedIntentFilter() {
		super("android.intent.action.VOICE_COMMAND_STARTED");
		addAction("android.intent.action.VOICE_COMMAND_STOPPED");
	}
}
