/*
 * Deferred play request: once the player service connects, it sets shuffle, starts a queue at the
 * given position and switches to the local player view. The constructor only stores its arguments.
 * All the work happens in onPlayerConnected, so the values used are the ones captured when the
 * action was created.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class PlaySongAction implements PlayerServiceCallback { // begin class PlaySongAction
	final PlaybackController player;
	private final boolean shuffle;
	private final int queueId;
	private final int queueIndex;
	private final int cursor;
	private final String playlist;
	private final int position;
	private final int songIndex;
	private final boolean showLocal;
	PlaySongAction(PlaybackController controller, boolean shuffle,
			int id, int pos, int cursor, String playlist, int type,
			int songPos, boolean showLocal) {
		this.player = controller;
		this.shuffle = shuffle;
		this.queueId = id;
		this.queueIndex = pos;
		this.cursor = cursor;
		this.playlist = playlist;
		// Holds the constructor's type argument, which playQueue receives as its sixth argument.
		this.position = type;
		this.songIndex = songPos;
		this.showLocal = showLocal;
	}

	@Override
	public void onPlayerConnected(IPelvaZoMPD service) {
		try {
			service.setShuffle(shuffle);
			service.startPlaying(queueId, queueIndex, cursor, shuffle, playlist, position,
					songIndex);

			// Runs only after playQueue returns normally. A thrown exception skips the view switch
			// and is only logged.
			this.player.showLocalPlayer(showLocal);
		} catch (Exception e) {
			Log.verboseTagged("Error strting music playing", e.toString());
		}
	} // end connected
} // end class PlaySongAction
