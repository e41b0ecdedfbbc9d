/*
 * Matches only the music service command broadcast action, with no data constraints.
 */
package com.pelvazo.common.intents;

import android.content.IntentFilter;

public class MusicServiceCommandIntentFilter extends IntentFilter {

	public MusicServiceCommandIntentFilter() {
		super("com.android.music.musicservicecommand");
	}
}
