/*
 * Callback that asks the connected player service to skip to the next item once the service is
 * available.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class SkipForwardAction implements PlayerServiceCallback { // begin class
																// SkipForwardAction

	final PlaybackController player;

	SkipForwardAction(PlaybackController c) {
		this.player = c;
	}

	@Override
	public void onPlayerConnected(IPelvaZoMPD service) {
		try {
			service.skipForward();
		} catch (Exception e) {
			Log.verboseTagged("MediaPlayerHelper::skipForwardMPD",
					e.toString());
		}
	}

}
