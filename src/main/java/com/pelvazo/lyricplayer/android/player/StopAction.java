/*
 * Tells the connected player service to stop playback. The controller is kept only so that errors
 * can be logged under a tag from its activity's resources.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.R;

final class StopAction implements PlayerServiceCallback { // begin class
															// StopAction
	final PlaybackController player;

	StopAction(PlaybackController controller) {
		this.player = controller;
	}

	@Override
	public void onPlayerConnected(IPelvaZoMPD service) {
		try {
			service.stop();
		} catch (Exception e) {
			// Failures are logged and not rethrown.
			Log.verboseTagged(
					player.activity.getString(R.string.pelvazo),
					e.toString());
		}
	} // end connected
} // end class StopAction
