/*
 * Callback that asks the player service to skip backward once it is connected. The controller is
 * needed only to reach its activity for a log tag.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.R;

final class ServiceCallAction implements PlayerServiceCallback { // begin class
																	// ServiceCallAction
	final PlaybackController player;

	ServiceCallAction(PlaybackController controller) {
		this.player = controller;
	}

	@Override
	public void onPlayerConnected(IPelvaZoMPD service) {
		try {
			service.skipBack();
		} catch (Exception e) {
			// The tag text comes from the controller's activity resources, so logging a failure
			// needs that activity to be reachable.
			Log.verboseTagged(
					player.activity.getString(R.string.pelvazo),
					e.toString());
		}
	} // end onPlayerConnected
} // end class ServiceCallAction
