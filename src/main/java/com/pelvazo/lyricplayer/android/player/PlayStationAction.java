/*
 * Starts a station stream on the connected player service, then switches to the MPD player view.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.RemoteException;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

/* play station handler */
final class PlayStationAction implements PlayerServiceCallback { // begin class
																	// PlayStationAction
	final PlaybackController player;
	private final ShoutCastStation station;

	PlayStationAction(PlaybackController controller, ShoutCastStation s) {
		this.player = controller;
		this.station = s;
	}

	@Override
	public void onPlayerConnected(IPelvaZoMPD service) {
		try {
			service.startPlayingShoutCast(this.station);
			player.showShoutcastPlayer(false);
		} catch (RemoteException e) {
			// Only RemoteException is caught here. It is logged with its own text as the message,
			// and the view switch is skipped because it comes after playStation.
			Log.verboseWithThrowable(e.toString(), e);
		}
	} // end connected
} // end class PlayStationAction
