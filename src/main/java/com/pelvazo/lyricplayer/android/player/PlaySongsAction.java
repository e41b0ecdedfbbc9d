/*
 * Plays an array of Song objects from its first entry once the service connects. It then picks the
 * local or MPD player view from the first song's path.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class PlaySongsAction implements PlayerServiceCallback { // begin class
																// PlaySongsAction
	final PlaybackController player;
	private final Song[] songs;
	private final int index;
	private final int position;
	
	PlaySongsAction(PlaybackController controller, Song[] songs, int pos) {
		this.player = controller;
		this.songs = songs;
		// Always 0, so both playback and the local-path test use the array's first song.
		this.index = 0;
		this.position = pos;
	}

	@Override
	public void onPlayerConnected(IPelvaZoMPD service) {
		try {
			if (songs == null) {
				Log.debug("AbsMainFragmentActivityMusic: Song is null");

			}

			service.setShuffle(false);

			service.startPlayingSongsAtTimeIndex(this.songs, this.index, this.position);

			// A local path shows the local player and any other path shows the MPD player. Both
			// calls pass false.
			if (Song.isLocalPath(this.songs[this.index].path)) {
				player.showLocalPlayer(false);

			} else {
				player.showShoutcastPlayer(false);
			}
		} catch (Exception ex) {
			Log.verboseWithThrowable(
					"AbsMainFragmentActivityMusic: Failed to start playing music",
					ex);
		}
	} // end connected
}
