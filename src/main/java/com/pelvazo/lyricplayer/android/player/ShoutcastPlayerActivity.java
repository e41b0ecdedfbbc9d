/*
 * Player screen for streamed (shoutcast-mode) playback whose lyrics the user aligns by hand.
 * Tapping a lyric line stores the gap between that line's time and the service's current position,
 * and onPositionChanged adds that gap to every later position before the base class sees it. The
 * offset and whether a line was chosen survive instance state, and the offset resets on a real
 * song change. A communications error shows a network error dialog whose result stops the service
 * and goes back.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.NetworkErrorDialog;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.views.ShoutcastAnimatedLyricView;
import com.pelvazo.lyricplayer.library.R;

public class ShoutcastPlayerActivity extends AbsPlayerActivity implements FragmentResultHandler {

	/**
	 * Request code shared by handleCommunicationsError and onFragmentResult.
	 */
	private static final int REQUEST_STOP_AND_GO_BACK = 1;

	private static final String KEY_LYRIC_POS_SELECTED = "selected_lyric_pos";
	private static final String KEY_LYRIC_TIME_OFFSET = "lyric_time_offset";

	/**
	 * True once a line was tapped; when the UI is rebuilt it brings back the LINE_SELECTED scroll
	 * mode.
	 */
	private boolean mLyricPosSelected = false;
	/**
	 * Added to each reported position; positive when the tapped line lies later in the song than
	 * the stream's current position.
	 */
	private volatile long mLyricTimeOffset;

	ShoutcastAnimatedLyricView mLyrics;

	public ShoutcastPlayerActivity() {

		// Sets the inherited accepted mode to SHOUTCAST for this screen.
		mAcceptedMode = MPDStatus.MODE.SHOUTCAST;
	}

	@Override
	public void onActivityCreated(Bundle savedState) {

		super.onActivityCreated(savedState);

		// Each value is read only if it was saved, so the field defaults stay otherwise.
		if (savedState != null) {
			if (savedState.containsKey(KEY_LYRIC_POS_SELECTED)) {
				mLyricPosSelected = savedState.getBoolean(KEY_LYRIC_POS_SELECTED);
			}

			if (savedState.containsKey(KEY_LYRIC_TIME_OFFSET)) {
				mLyricTimeOffset = savedState.getLong(KEY_LYRIC_TIME_OFFSET);
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {

		super.onSaveInstanceState(outState);

		outState.putBoolean(KEY_LYRIC_POS_SELECTED, mLyricPosSelected);
		outState.putLong(KEY_LYRIC_TIME_OFFSET, mLyricTimeOffset);
	}

	@Override
	protected View onCreateViewRotated(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState,
			final boolean dualPane) {

		return inflater.inflate(R.layout.player_module_lyrics_art_shoutcast, container, false);
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {

		return PelvaZoAnalytics.TwAnalyticScreen.NOW_PLAYING_STREAMING;
	}

	@Override
	protected void onInitializeUiRotated(final Bundle icicle, boolean dualPane) {

		super.onInitializeUiRotated(icicle, dualPane);

		mLyrics = (ShoutcastAnimatedLyricView) getView().findViewById(R.id.lyrics);
		mLyrics.setSyncable(false);

		// clicking a lyric line aligns the lyrics with the stream at that line
		mLyrics.setLyricClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {

				MPDStatus status = getMPDStaus();

				// Ignored while there is no player status or the screen is detached.
				if ((status == null) || !isAdded())
					return;

				IPelvaZoMPD service = getPlayerServiceInterface();

				if (service != null) {
					try {

						long currentPosition = service.getCurrentPosition();
						long posInSong = mLyrics.getPlayPosition(position);

						// Example: tapping a line at 62,000 while the service reports 50,000 gives
						// an offset of 12,000, so a later update of 51,000 is passed on as 63,000.
						mLyricTimeOffset = posInSong - currentPosition;

						Log.d("ShoutcastPlayerActivity::manuallySetTiming: currentPos = " + currentPosition + ", posInSong = " + posInSong);

						mLyrics.setScrollMode(ShoutcastAnimatedLyricView.ScrollMode.LINE_SELECTED);
						mLyrics.setPosition(posInSong, true);

						mLyricPosSelected = true;

					} catch (RemoteException e) {

						Log.e("An error occurred while trying to retrieve the currnet position");
					}
				}

			}
		});

		// Restores the tapped-line scroll mode after the view is rebuilt.
		if (mLyricPosSelected) {
			mLyrics.setScrollMode(ShoutcastAnimatedLyricView.ScrollMode.LINE_SELECTED);
		}

	}

	@Override
	public void onSongChanged(Song newSong, boolean songHasChanged) {
		// The offset is cleared only for a real song change, before the base class handles it.
		if (songHasChanged) {
			mLyricTimeOffset = 0;
		}
		super.onSongChanged(newSong, songHasChanged);
	}

	@Override
	public void onPositionChanged(final long pos) {

		MPDStatus status = getMPDStaus();
		long modPos = pos;

		// The offset is applied only while a player status is present; otherwise the raw position
		// goes through.
		if (status != null) {

			modPos = modPos + mLyricTimeOffset;
		}

		super.onPositionChanged(modPos);
	}

	@Override
	protected void onStatusChanged(MPDStatus status) {

		switch (status.status) {
		// A stop only records the status and skips the base handling.
		case STOPPED:
			setMPDStatus(status);
			break;
		case PLAYLIST_FINISHED:
			// A finished playlist counts as a communications error for a stream: a toast, then the
			// base handling.
			Toast.makeText(getActivity(), R.string.communications_error, Toast.LENGTH_SHORT).show();
			super.onStatusChanged(status);
			break;
		default:
			super.onStatusChanged(status);
		}
	}

	@Override
	protected void handleCommunicationsError(final Song currentSong) {

		NetworkErrorDialog dialog = new NetworkErrorDialog();
		dialog.setArgumentsForOk();

		// The dialog's result comes back through onFragmentResult with this request code.
		getScreenNavigator().showForResult(dialog, this, REQUEST_STOP_AND_GO_BACK);
	}

	protected void showTimings() {
	}

	@Override
	protected String getPreviewCaller() {

		return "caller_streaming";
	}

	@Override
	protected boolean isPurchasingEnabled() {

		return true;
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {

		Log.d("ShoutcastPlayerActivity::onFragmentResult: req=" + requestCode + " code=" + resultCode);

		// Any result code for this request stops playback and goes back.
		if (requestCode == REQUEST_STOP_AND_GO_BACK) {

			Log.d("ShoutcastPlayerActivity::onFragmentResult: stop-n-back - will do");

			// A missing service or a failed stop is only logged, and goBack still runs.
			try {

				IPelvaZoMPD itwmpd = getPlayerServiceInterface();
				if (itwmpd == null) {

					Log.d("ShoutcastPlayerActivity::onFragmentResult: stop-n-back - no player interface");
				} else {

					itwmpd.stop();
				}
			} catch (Exception e) {

				Log.e("ShoutcastPlayerActivity::onFragmentResult: stop-n-back - stop failed", e);
			}

			goBack();
		}
	}
}
