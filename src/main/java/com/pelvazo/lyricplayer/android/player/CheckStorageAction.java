/*
 * Once the player service connects, this asks whether stored media for a song, album, playlist or
 * queue entry is available on a source, and shows the storage error dialog if it is not. Only ids
 * greater than zero take part in the check.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.common.dialog.ButtonLabelDialog;
import com.pelvazo.lyricplayer.android.common.dialog.StorageErrorDialog;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.R;

final class CheckStorageAction implements PlayerServiceCallback { // begin class
																	// CheckStorageAction
	final PlaybackController player;
	private final int songId;
	private final int sourceId;
	private final int albumId;
	private final int playlistId;
	private final int queueCursor;
	
	CheckStorageAction(PlaybackController controller, int songId,
			int sourceId, int albumId, int playlistId, int queueCursor) {
		this.player = controller;
		this.songId = songId;
		this.sourceId = sourceId;
		this.albumId = albumId;
		this.playlistId = playlistId;
		this.queueCursor = queueCursor;
	}

	@Override
	public void onPlayerConnected(IPelvaZoMPD service) {
		try {
			/* the last requested check decides the result */
			boolean available = false;
			// Example: with songId 5 and albumId 9, the song check runs first and the album result
			// then overwrites it.
			if (songId > 0) {
				// checkSongs takes an array, so the single id is wrapped in a one-element array.
				int[] songIds = { songId };
				available = service.addSongIdsToQueue(songIds, sourceId);
			}

			if (albumId > 0) {
				available = service.addAlbumToQueue(albumId, sourceId);
			}

			if (playlistId > 0) {
				available = service.addPlaylistToQueue(playlistId, sourceId);
			}

			if (queueCursor > 0) {
				available = service.addArtistToQueue(queueCursor, sourceId);
			}

			// If no id is positive, no check runs and available stays false, so the dialog is
			// still shown.
			if (!available) {

				/* show error dialog */
				ButtonLabelDialog.showMessage(new StorageErrorDialog(
						player.activity),
						player.activity.getString(R.string.sd_error));
			}
		} catch (Exception e) {
			// An exception from any check skips the dialog and is only logged.
			Log.verboseTagged(
					player.activity.getString(R.string.pelvazo),
					e.toString());
		}
	} // end connected
} // end class CheckStorageAction
