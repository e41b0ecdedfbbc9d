/*
 * Reads the player service status once it connects and opens the matching player screen. A local
 * or idle status leads to the default or local player, and any other status leads to the MPD
 * player. The showLocal flag is passed through to whichever view opens.
 */
package com.pelvazo.lyricplayer.android.player;

import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.R;

final class ShowMediaPlayerAction implements PlayerServiceCallback { // begin
																		// class
																		// ShowMediaPlayerAction

	final PlaybackController player;
	private final boolean showLocal;

	ShowMediaPlayerAction(PlaybackController c, boolean show) {
		this.player = c;
		this.showLocal = show;
	}

	@Override
	public void onPlayerConnected(IPelvaZoMPD service) {
		MPDStatus status = null;
		try {
			status = service.getMPDStatus();
			Log.debug("AbsMainFragmentActivityMusic: showMediaPlayer(), MPDStatus: "
					+ status);
		} catch (Exception ex) {
			Log.verboseWithThrowable(
					"AbsMainFragmentActivityMusic: Can not read service status",
					ex);
			// If the status read fails, the action ends without opening any view.
			return;
		}

		if (status == null) {
			Log.debug("AbsMainFragmentActivityMusic: showMediaPlayer(), MPDStatus is null. return");
			return;
		}

		if (status.isLocal()) {
			Log.debug("AbsMainFragmentActivityMusic: showMediaPlayer(), MPDStatus is local.");

			// An SD error only shows a toast. It is not in the state list below, so no view opens
			// for it.
			if (status.status == MPDStatus.STATUS.SD_ERROR) {
				Toast.makeText(player.activity,
						R.string.no_music_to_paly_card_error,
						Toast.LENGTH_LONG).show();
			}

			if (status.status == MPDStatus.STATUS.STOPPED
					|| status.status == MPDStatus.STATUS.PAUSED
					|| status.status == MPDStatus.STATUS.PLAYING
					|| status.status == MPDStatus.STATUS.BUFFERING
					|| status.status == MPDStatus.STATUS.PLAYLIST_FINISHED) {
				// An id of 0 opens the default player instead of the local one.
				if (status.song_id == 0) {
					player.showPlayerDefault();
				} else {
					player.showLocalPlayer(this.showLocal);
				}
			}

		} else {
			Log.debug("AbsMainFragmentActivityMusic: showMediaPlayer(), MPDStatus is NOT local.");

			// PAUSED is in this list, so a paused non-local status opens the player.
			if (status.status == MPDStatus.STATUS.STOPPED
					|| status.status == MPDStatus.STATUS.PAUSED
					|| status.status == MPDStatus.STATUS.PLAYING
					|| status.status == MPDStatus.STATUS.PLAYLIST_FINISHED
					|| status.status == MPDStatus.STATUS.BUFFERING) {
				player.showShoutcastPlayer(this.showLocal);
			}

		}

	} // end connected
} // end class ShowMediaPlayerAction
