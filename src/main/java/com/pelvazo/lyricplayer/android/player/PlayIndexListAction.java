/*
 * Plays a list of song ids from a given position once the player service connects, with shuffle
 * forced off, and then shows the local player view.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class PlayIndexListAction implements PlayerServiceCallback { // begin class
																	// PlayIndexListAction
	final PlaybackController player;
	private final boolean shuffle;
	private final int[] ids;
	private final int position;

	PlayIndexListAction(PlaybackController controller,
			int[] songIndices, int pos) {
		this.player = controller;
		// Always false, so setShuffle disables shuffle before the ids are queued.
		this.shuffle = false;
		this.ids = songIndices;
		this.position = pos;
	}

	@Override
	public void onPlayerConnected(IPelvaZoMPD service) {
		try {
			service.setShuffle(this.shuffle);
			service.startPlayingSongIds(this.ids, this.position);
			// Reached only when playSongIds returns normally. Any exception skips this call and is
			// logged with its stack trace.
			player.showLocalPlayer(false);
		} catch (Exception ex) {
			Log.verboseWithThrowable(
					"AbsMainFragmentActivityMusic: Failed to start playing music",
					ex);
		}
	}
}
