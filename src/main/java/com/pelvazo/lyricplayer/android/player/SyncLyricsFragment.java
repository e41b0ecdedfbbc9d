/*
 * Runs the full-screen lyric view for syncing lyrics against playback in the player service. The
 * MPDTracker controller wraps the service calls for transport, position and duration, keeps the
 * latest status passed to onMpdStatusChanged, and uses it to switch the lyric position tracker and
 * a one-second progress loop. It follows only the song the screen was opened with and stops
 * tracking once another song plays. If playback becomes inactive during a sync, the sync is
 * dropped, the screen goes back and a toast says the sync is incomplete.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCommand;
import com.pelvazo.lyricplayer.android.fragments.KeepBacklight;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.library.R;

public class SyncLyricsFragment extends AbsLyricFullScreenActivity implements KeepBacklight {
	@Override
	protected void initUi() {
		super.initUi();

		// Remove default background, if any
		getLyricView().setBackgroundDrawable(null);
	}

	@Override
	protected Song getSong() {
		// When the base class has no song, falls back to the song in the tracker's latest status;
		// the cast holds because createPlaybackController returns an MPDTracker.
		Song song = super.getSong();
		if (song == null) {
			PlaybackController controller = getPlaybackController();
			if (controller.isInitialized()) {
				song = ((MPDTracker)controller).getCurrentSong();
			}
		}
		return song;
	}

	@Override
	protected PlaybackController createPlaybackController() {
		return new MPDTracker();
	}

	@Override
	public String getFragmentTitle(boolean singleFragment) {
		return getString(R.string.sync_lyrics);
	}

	@Override
	public Mode getFragmentBacklightMode() {
		return KeepBacklight.Mode.ALWAYS;
	}

	private class MPDTracker implements PlaybackController {
		private static final int UPDATE_PROGRESS_PERIOD = 1000;
		private static final int MSG_TYPE_UPDATE_PROGRESS = 1;

		/**
		 * Latest service status; null before the first update and after destroy, which makes
		 * isInitialized false.
		 */
		private MPDStatus mMPDStatus = null;

		private final Handler mHandler = new Handler () {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case MSG_TYPE_UPDATE_PROGRESS:
					updateProgress();
					mHandler.sendEmptyMessageDelayed(MSG_TYPE_UPDATE_PROGRESS,
							UPDATE_PROGRESS_PERIOD);
					break;
				}
			}
		};

		@Override
		public void destroy() {
			mMPDStatus = null;
			mHandler.removeMessages(MSG_TYPE_UPDATE_PROGRESS);
		}

		@Override
		public int getDuration() {
			// Returns -1 when there is no service or the call fails.
			int duration = -1;
			final IPelvaZoMPD twMPD = getPlayerServiceInterface();
			if (twMPD != null) {
				try {
					duration = twMPD.getDuration();
				} catch (Exception err) {
				}
			}
			return duration;
		}

		@Override
		public int getPosition() {
			int position = -1;
			final IPelvaZoMPD twMPD = getPlayerServiceInterface();
			if (twMPD != null) {
				try {
					position = twMPD.getCurrentPosition();
				} catch (Exception err) {
				}
			}
			return position;
		}

		@Override
		public boolean isInActiveState() {
			// isInitialized is checked first, which guards the status from being null.
			return isInitialized() && mMPDStatus.isStatusActive();
		}

		@Override
		public boolean isInPlayingState() {
			return isInitialized() && mMPDStatus.status == MPDStatus.STATUS.PLAYING;
		}

		@Override
		public boolean isInitialized() {
			final IPelvaZoMPD twMPD = getPlayerServiceInterface();
			return twMPD != null && mMPDStatus != null;
		}

		@Override
		public void play() {
			final IPelvaZoMPD twMPD = getPlayerServiceInterface();
			if (twMPD != null) {
				try {
					// Pauses if playing, rewinds to 0, then toggles pause, so playback resumes
					// from the start of the song.
					twMPD.pauseIfPlaying();
					twMPD.seek(0);
					twMPD.togglePause();
				} catch (final Exception e) {
					Log.e("Failed to play song", e);
				}
			}
		}

		@Override
		public void playNext() {
			final IPelvaZoMPD twMPD = getPlayerServiceInterface();
			if (twMPD != null) {
				try {
					twMPD.skipForward ();
				} catch (final Exception e) {
					Log.e("Failed to play next song", e);
				}
			}
		}

		@Override
		public void playPrev() {
			final IPelvaZoMPD twMPD = getPlayerServiceInterface();
			if (twMPD != null) {
				try {
					twMPD.skipBack ();
				} catch (final Exception e) {
					Log.e("Failed to play prev song", e);
				}
			}
		}

		@Override
		public void seek(int pos) {
			final IPelvaZoMPD twMPD = getPlayerServiceInterface();
			if (twMPD != null) {
				try {
					twMPD.seek (pos);
				} catch (final Exception e) {
					Log.e("Failed to seek song", e);
				}
			}
		}

		@Override
		public void stop() {
			runPlayerServiceCommand(new PlayerServiceCommand() {
				@Override
				public void runPlayerServiceCommand(IPelvaZoMPD twMPD) {
					try {
						twMPD.stop();
					} catch (Exception e) {
						Log.e(getString(R.string.pelvazo), e.toString());
					}
				}
			});
		}

		@Override
		public void togglePlayPause() {
			final IPelvaZoMPD twMPD = getPlayerServiceInterface();
			if (twMPD != null) {
				try {
					twMPD.togglePause();
				} catch (final Exception e) {
					Log.e("Failed to play/pause song", e);
				}
			}
		}

		public Song getCurrentSong() {
			return mMPDStatus != null ? mMPDStatus.getSong() : null;
		}

		@Override
		public void onMpdStatusChanged(MPDStatus status) {
			// The explicit super call skips the fallback in getSong, so initSong is null when the
			// screen was opened without a song, and then every song is followed.
			final Song initSong = SyncLyricsFragment.super.getSong();
			if (initSong != null && !initSong.equals(status.getSong()))
			{
				// This view is only tracking position of song it was created
				// for. Once the playing song becomes different from that one,
				// stop tracking
				destroy();
				// While the fragment is being removed, the lyric view and controls are left alone.
				if (!isRemoving()) {
					if (!emulatePlaybackActive()) {
						getLyricView().setPositionTrackerEnabled(false, false);
					}
					updateControls();
				}
				return;
			}

			final MPDStatus oldStatus = mMPDStatus;
			mMPDStatus = status;

			final Song oldSong = oldStatus != null ? oldStatus.getSong() : null;
			final Song newSong = mMPDStatus.getSong();

			// The song-change callback runs on the first status and whenever the song differs from
			// the last one.
			if (oldStatus == null || !oldStatus.getSong().equals (newSong))
			{
				onSongChanged(oldSong, newSong);
			}

			if (oldStatus == null || oldStatus.status != mMPDStatus.status) {
				//make sure to update the play/pause button
				updateControls();
			}

			// With emulated playback the lyric view keeps its own tracking; otherwise tracking
			// follows whether the status is active, and the second argument is true only for
			// PLAYING.
			if (!emulatePlaybackActive()) {
				if (mMPDStatus.isStatusActive()) {
					getLyricView().setPositionTrackerEnabled(true, (mMPDStatus.status == MPDStatus.STATUS.PLAYING));
				} else {
					getLyricView().setPositionTrackerEnabled(false, false);
				}
			}

			if (mMPDStatus.status == MPDStatus.STATUS.PLAYING) {
				// Removing first keeps a single loop: a repeated PLAYING status would otherwise
				// post a second message and double the update rate.
				mHandler.removeMessages(MSG_TYPE_UPDATE_PROGRESS);
				mHandler.sendEmptyMessage(MSG_TYPE_UPDATE_PROGRESS);
			} else {
				mHandler.removeMessages(MSG_TYPE_UPDATE_PROGRESS);
			}

			// An unfinished sync cannot continue once playback is inactive, so it is stopped, the
			// selection reset and the screen left.
			if (getLyricView().getSyncController().isSyncStarted()
					&& !mMPDStatus.isStatusActive()
					&& !isRemoving())
			{
				getLyricView().getSyncController().stop();
				getLyricView().resetSelection();
				goBack();
				Toast.makeText(getApplicationContext(),
						getString(R.string.sync_is_not_complete),
							Toast.LENGTH_LONG).show();
			}
		}
	};
}
