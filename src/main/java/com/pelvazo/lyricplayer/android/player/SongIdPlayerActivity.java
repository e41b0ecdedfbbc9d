/*
 * Shows the player and lyrics for a song found by song identification, without reading from the
 * playback service. The song and its detection moment arrive in the fragment arguments, and
 * preInitializeUI goes back if either the arguments or the song are missing. The playing position
 * is derived as the time elapsed since detection, and a handler loop reports it every 500 ms
 * between onResume and onPause. When the activity is created, a scrobble event is queued and an
 * upload triggered on a worker thread, but only for a verified user.
 */
package com.pelvazo.lyricplayer.android.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.ScrobbleEvent;
import com.pelvazo.common.twapi.ScrobbleQueue;
import com.pelvazo.common.twapi.ScrobbleUploader;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.lyricplayer.android.actionbar.IPostActionBarButtonSongProvider;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.KeepBacklight;
import com.pelvazo.lyricplayer.android.player.module.LyricsSlidingDrawer;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.views.AnimatedLyricView;
import com.pelvazo.lyricplayer.library.R;

/**
 * Player screen for a song detected by song identification
 *
 */
public class SongIdPlayerActivity extends AbsPlayerActivity implements IPostActionBarButtonSongProvider {
	/**
	 * Detected song from the arguments; it stays null after a failed load, when the screen goes
	 * back.
	 */
	private Song mSong;
	/**
	 * Detection moment in milliseconds on the SystemClock.elapsedRealtime() clock, which
	 * getSongPosition subtracts it from.
	 */
	private long mStartTime;

	private static final String KEY_SONG = "song";
	private static final String KEY_START_TIME = "id_start_time";

	private static final int MSG_POSITION = 0;
	private static final int POSITION_UPDATE_DELAY = 500;

	public SongIdPlayerActivity () { }

	/**
	 * fill arguments for this fragment
	 * @param args args to set
	 * @param currentSong detected song to pass
	 * @param startPosition time at which song was detected
	 */
	public static void setArguments (Bundle args, Song currentSong,  long startPosition) {
		// Both keys are read in preInitializeUI; a missing song makes the screen go back, and a
		// missing start time reads back as 0.
		args.putParcelable(KEY_SONG, currentSong);
		args.putLong(KEY_START_TIME, startPosition);
		Log.v("SongId view pager. Creating SongIdPlayer Fragment");
		Log.v("Current Song: "+currentSong);
		Log.v("Song's time detected: "+startPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//place a scrobble event when the screen is created
		final ScrobbleEvent event = new ScrobbleEvent(null, mSong, getSongPosition(), "songid",
				(int)(getSongPosition()+1)/1000);
		// The event above uses the position derived at this moment. It is built on every call, but
		// it is placed and uploaded only for a verified user with a non-null context.
		final User user = getFragmentActivity().getUser_2();
		final Context context = getApplicationContext();
		//make sure to upload scrobble only if user is verified
		if (user != null && user.isVerified() &&
				context != null) {

			// These getters run on the UI thread; the worker uses only the captured objects.
			final PelvaZoProtocol protocol = getFragmentActivity().getPelvaZoProtocol();
			final AbsAppConfigSettings config = getFragmentActivity().getAppConfig();
			//work on separate thread, not to hold up any ui-work
			Thread worker = new Thread(new Runnable() {

				public void run() {
					// The event is queued first, then an upload is triggered with the account and
					// device credentials.
					ScrobbleQueue.placeServiceEvent(context, event);
					ScrobbleUploader.triggerUpload(context, protocol, user,
							config.getApiKey(), config.getApiSecret(), config.getDeviceId_2());
				}
			});

			worker.start();
		}

	}

	@Override
	public void onResume() {
		super.onResume ();
		// Starts the position loop; each message reschedules itself while a song is set.
		mHandler.sendEmptyMessage(MSG_POSITION);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dropping pending messages ends the loop, so no updates arrive while paused; onResume
		// starts it again.
		mHandler.removeMessages(MSG_POSITION);
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.NOW_PLAYING_SONGID;
	}

	@Override
	protected boolean readFromService() {
		return false;
	}

	@Override
	protected void setDrawerPosition(LyricsSlidingDrawer drawer, PreferenceTools prefTools) {
		// Opens the drawer at partial index 0 without consulting prefTools.
		drawer.openPartialIndex(0);
	}

	private long getSongPosition () {
		// Elapsed milliseconds since detection, e.g. detected at 100,000 and now 130,500 gives
		// 30,500.
		return SystemClock.elapsedRealtime() - mStartTime;
	}

	@Override
	protected String getArtistName() {
		return mSong.artist;
	}

	@Override
	protected String getSongName() {
		return mSong.title;
	}

	@Override
	protected void preInitializeUI (Bundle savedInstanceState) {
		super.preInitializeUI (savedInstanceState);

		final Bundle args = getArguments();
		// With no arguments or no song there is nothing to show, so the screen goes back.
		if (args == null) {
			goBack();
		} else {
			mStartTime = args.getLong(KEY_START_TIME);
			Log.v("SongIdPlayerActivity, loaded startTime: "+mStartTime);
			mSong = args.getParcelable(KEY_SONG);
			if (mSong == null) {
				goBack();
			}
		}
	}

	@Override
	protected void onInitializeUiRotated(Bundle savedInstanceState, boolean initial){
		super.onInitializeUiRotated (savedInstanceState, initial);
		// Pushes the stored song through the shared song-change path, then marks the lyric view as
		// not syncable.
		onSongChanged (mSong, initial);
		AnimatedLyricView lyricView = (AnimatedLyricView)getView().findViewById(R.id.lyrics);
		if (lyricView != null) {
			lyricView.setSyncable (false);
		}
	}

	/* (non-Javadoc)
	 * @see com.pelvazo.lyricplayer.android.player.AbsPlayerActivity#getSong()
	 */
	@Override
	public Song getSong() {
		return mSong;
	}

	@Override
	public Song getSongForPostAction() {
		return getSong();
	}

	/**
	 * Position loop: each message passes getSongPosition to onPositionChanged and, while mSong is
	 * non-null, posts the next message 500 ms later.
	 */
	private Handler mHandler = new Handler () {
		@Override
		public void handleMessage (Message msg) {
			onPositionChanged (getSongPosition());
			if (mSong != null) {
				sendEmptyMessageDelayed (MSG_POSITION, POSITION_UPDATE_DELAY);
			}
		}
	};

	/* (non-Javadoc)
	 * @see com.pelvazo.lyricplayer.android.player.AbsPlayerActivity#getPreviewCaller()
	 */
	@Override
	protected String getPreviewCaller() {
		return "caller_song_id";
	}

	/* (non-Javadoc)
	 * @see com.pelvazo.lyricplayer.android.player.AbsPlayerActivity#isPurchasingEnabled()
	 */
	@Override
	protected boolean isPurchasingEnabled() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.pelvazo.lyricplayer.android.actionbar.IPostActionBarButtonSongProvider#getLyricsForPostAction()
	 */
	@Override
	public String getLyricsForPostAction() {
		// Post actions get only the song from getSongForPostAction, never lyrics text.
		return null;
	}

	@Override
	public KeepBacklight.Mode getFragmentBacklightMode() {
		return KeepBacklight.Mode.PLAYER_PREFERENCE_ONLY;
	}
}
