/*
 * Starts playback from the start of the queue once the service connects, and can empty the queue
 * first.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class PlayWithDefaultsAction implements PlayerServiceCallback { // begin
																		// class
																		// PlayWithDefaultsAction
	final PlaybackController player;
	private final boolean keepPlaying;
	private final boolean showLocal;

	PlayWithDefaultsAction(PlaybackController c, boolean keep) {
		this.player = c;
		this.keepPlaying = keep;
		// Always false, so this action never asks playQueueAt for the local player view.
		this.showLocal = false;
	}

	@Override
	public void onPlayerConnected(IPelvaZoMPD service) {
		try {
			// When keepPlaying is false, playback is stopped before playQueueAt starts it anew.
			if (!this.keepPlaying) {
				service.stop();
			}

			// Delegates to the controller rather than the service, with shuffle on, no playlist
			// and -1 as the sixth argument.
			this.player.playQueueAt(0, 0, 0, true, null, -1, 0,
					this.showLocal);
		} catch (Exception e) {
			Log.verboseTagged("Error strting music playing", e.toString());
		}
	} // end connected
} // end class PlayWithDefaultsAction
