/*
 * Toggles between pause and play on the connected player service. Any failure is logged under a
 * fixed tag instead of being passed on.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class TogglePauseAction implements PlayerServiceCallback { // begin class
																	// TogglePauseAction
	final PlaybackController player;
	
	TogglePauseAction(PlaybackController c) {
		this.player = c;
	}

	@Override
	public void onPlayerConnected(IPelvaZoMPD service) {
		try {
			// The service decides the new state; the current status is not read first.
			service.togglePause();
		} catch (Exception e) {
			Log.verboseTagged("MediaPlayerHelper::togglePauseMPD",
					e.toString());
		}
	}
}
