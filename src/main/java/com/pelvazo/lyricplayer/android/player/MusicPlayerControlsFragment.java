/*
 * Fragment inside a sliding drawer that shows the now-playing controls: play/pause, previous/next
 * with long-press seeking, shuffle, repeat, a progress slider with time labels, and the scrolling
 * title and artist. On each resume it starts PropertyMonitors on the activity's PropertyStates for
 * song, player status, shuffle and repeat, and registers a position listener; onPauseRotated stops
 * and removes the same set. Taps on play, skip, shuffle and repeat pass through
 * addToMusicControlQueue, which throttles them and posts a message to mPlaybackHandler, and that
 * handler reaches the player only while the fragment is added and resumed. While the user drags
 * the slider, mSuspendProgUpdates makes incoming positions and buffering values be ignored, so the
 * thumb stays under the finger.
 */
package com.pelvazo.lyricplayer.android.player;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.PlayerRepeatMode;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.activity.PlayerConnection;
import com.pelvazo.lyricplayer.android.activity.PlayerPositionListener;
import com.pelvazo.lyricplayer.android.activity.PropertyStates;
import com.pelvazo.lyricplayer.android.common.activity.PropertyMonitor;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.MainLayoutClickListener;
import com.pelvazo.lyricplayer.android.fragments.SlidingDrawerFragment;
import com.pelvazo.lyricplayer.android.library.ArtistsListActivity;
import com.pelvazo.lyricplayer.android.library.PlayQueueListActivity;
import com.pelvazo.lyricplayer.android.library.ViewPagerFragmentMyMusic;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.views.ExtendedSlidingDrawer;
import com.pelvazo.lyricplayer.android.views.HorizontalSlider;
import com.pelvazo.lyricplayer.library.R;

public class MusicPlayerControlsFragment extends SlidingDrawerFragment implements
		HorizontalSlider.OnProgressTouchEvent {

	public MusicPlayerControlsFragment() {
		super();
	}

	/**
	 * Created with no explicit looper, so it is tied to the looper of the thread that builds the
	 * fragment; the seekers, the buffering poller and the progress re-enabler all run through it,
	 * which lets removeCallbacks cancel them.
	 */
	private final Handler mHandler = new Handler();

	private ImageButton mNextButton;

	private ImageButton mPrevButton;

	private ImageButton mPlayButton;

	/**
	 * Single reused instances, so removeCallbacks in onPause and onDrawerTouchedChanged can find
	 * and cancel them by identity.
	 */
	private final SeekRunnable mNextSeeker = new SeekRunnable(SeekRunnable.NEXT);

	private final SeekRunnable mPrevSeeker = new SeekRunnable(SeekRunnable.PREV);

	private HorizontalSlider mSlider;

	private TextView mDuration;

	private TextView mPosition;

	/**
	 * True while a finger is on the slider; setPosition and the buffering setters drop updates
	 * while it is set, and it is cleared on ACTION_CANCEL or one second after ACTION_UP.
	 */
	private boolean mSuspendProgUpdates;

	/**
	 * Codes below are sent as Message.what to mPlaybackHandler, which maps each one to a player
	 * action.
	 */
	private static final int CONTROL_PLAY_PAUSE = 1;

	private static final int CONTROL_SKIP_FORWARD = 2;

	private static final int CONTROL_SKIP_BACKWARDS = 3;

	private static final int CONTROL_SHUFFLE = 4;

	private static final int CONTROL_REPEATE = 5;

	private TextView mSongArtistText;

	private TextView mSongTitleText;

	/**
	 * The song and status monitors are created anew on each resume and nulled on pause, while the
	 * shuffle and repeat monitors are created once in onCreate and restarted on each resume.
	 */
	private PropertyMonitor<MPDStatus.STATUS> mPropertyMonitorPlayer;

	private PropertyMonitor<Song> mPropertyMonitorSong;

	private PropertyMonitor<Boolean> mMonitorPlayerShuffle;

	private PropertyMonitor<PlayerRepeatMode> mMonitorPlayerRepeat;

	/**
	 * Minimum gap in milliseconds between control taps, measured from the previous tap even when
	 * that tap was dropped.
	 */
	private static final int CONTROL_ACTION_ALLOWED_DELAY = 400;

	@Override
	public String getFragmentTitle(boolean single) {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built once here, unlike the song and status monitors, so onPauseRotated can stop them
		// without a null check.
		mMonitorPlayerShuffle = new PropertyMonitor<Boolean>();
		mMonitorPlayerRepeat = new PropertyMonitor<PlayerRepeatMode>();
	}

	@Override
	protected View onCreateViewRotated(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState, boolean orientationChanged) {
		return inflater.inflate(R.layout.music_player_panel, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		openDrawer(true);
	}

	@Override
	protected void onResumeRotated() {
		super.onResumeRotated();

		// Each monitor forwards changes of one PropertyStates entry to the matching on...Changed
		// method; all four are stopped again in onPauseRotated.
		PropertyStates propertyStates = getFragmentActivity()
				.getPropertyStates();

		mPropertyMonitorSong = new PropertyMonitor<Song>();
		mPropertyMonitorSong.startWithLastValue(propertyStates.getPropertyStateSong(), new PropertyMonitor.PropertyMonitorValueListener<Song>(){
			@Override
			public void onPropertyMonitorValueChanged(Song oldValue,
					Song newValue) {
				onSongChanged(newValue);	
			}});

		mPropertyMonitorPlayer = new PropertyMonitor<MPDStatus.STATUS>();
		mPropertyMonitorPlayer.startWithLastValue(propertyStates.getPropertyStatePlayerStatus(), new PropertyMonitor.PropertyMonitorValueListener<MPDStatus.STATUS>(){
			@Override
			public void onPropertyMonitorValueChanged(MPDStatus.STATUS oldValue,
					MPDStatus.STATUS newValue) {
				onStatusChanged(newValue);
			}});

		mMonitorPlayerShuffle.startWithLastValue(propertyStates.getPropertyStatePlayerShuffle(), new PropertyMonitor.PropertyMonitorValueListener<Boolean>(){
			@Override
			public void onPropertyMonitorValueChanged(Boolean oldValue,
					Boolean newValue) {
				onShuffleChanged(newValue);
			}});

		mMonitorPlayerRepeat.startWithLastValue(propertyStates.getPropertyStatePlayerRepeat(), new PropertyMonitor.PropertyMonitorValueListener<PlayerRepeatMode>(){
			@Override
			public void onPropertyMonitorValueChanged(PlayerRepeatMode oldValue,
					PlayerRepeatMode newValue) {
				onRepeatChanged(newValue);
			}});

		
		// Feeds service positions into setPosition; removed in onPauseRotated so a paused fragment
		// receives no position callbacks.
		PlayerConnection playerConnection = getFragmentActivity().getPlayerConnection();
		playerConnection.addPositionListener(mPositionListener);
	}

	@Override
	protected void onPauseRotated() {
		// Nulled after stopping, so a second pause without a resume in between does nothing here.
		if (mPropertyMonitorSong != null) {
			mPropertyMonitorSong.stop();
			mPropertyMonitorSong = null;
		}
		
		if (mPropertyMonitorPlayer != null) {
			mPropertyMonitorPlayer.stop();
			mPropertyMonitorPlayer = null;
		}
		mMonitorPlayerShuffle.stop();
		mMonitorPlayerRepeat.stop();
		
		PlayerConnection playerConnection = getFragmentActivity().getPlayerConnection();
		playerConnection.removePositionListener(mPositionListener);
		
		super.onPauseRotated();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Prevent possible zombie seek runnables
		mHandler.removeCallbacks(mPrevSeeker);
		mHandler.removeCallbacks(mNextSeeker);
	}

	@Override
	protected void onFragmentShowAnalytics() {
		// override so we do not create (see below)
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		// override so we do not create
		return null;
	}


	@Override
	public void onDestroyViewRotated() {
		// Pairs with the add in initDrawerIfExists, so the activity stops holding this fragment's
		// listener once the view is gone.
		getFragmentActivity().removeMainLayoutClickListener(mMainLayoutClickListener);
		super.onDestroyViewRotated();
	}

	/**
	 * Binds the drawer from the layout, opens it, and registers the listener that toggles the
	 * drawer when the rest of the main layout is clicked.
	 */
	protected void initDrawerIfExists() {
		initDrawer((ExtendedSlidingDrawer) getView().findViewById(R.id.music_controls_drawer));
		openDrawer(true);
		getFragmentActivity().addMainLayoutClickListener(mMainLayoutClickListener);
	}

	@Override
	protected void onInitializeUiRotated(Bundle savedInstanceState, boolean orientationChanged) {
		super.onInitializeUiRotated(savedInstanceState, orientationChanged);

		// Each control lookup below is null-checked, so a layout variant can leave out any of
		// these views.
		initDrawerIfExists();
		mSongTitleText = (TextView) getView().findViewById(R.id.song_title);
		mSongArtistText = (TextView) getView().findViewById(R.id.song_artist);

		if (mSongTitleText != null) {
			mSongTitleText.setSelected(true); // enable scrolling
		}
		if (mSongArtistText != null) {
			mSongArtistText.setSelected(true); // enable scrolling
		}

		ImageButton queue = (ImageButton) getView().findViewById(R.id.queue);
		if (queue != null) {
			// Opens the My Music pager on its play queue section through the screen navigator.
			ViewUtil.setOnClickListener(queue, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewPagerFragmentMyMusic section = new ViewPagerFragmentMyMusic();
					section.setArguments(PlayQueueListActivity.class.getCanonicalName(), null);
					getScreenNavigator().show(section);
				}

			});
		}

		mPlayButton = (ImageButton) getView().findViewById(R.id.play);
		if (mPlayButton != null) {
			ViewUtil.setOnClickListener(mPlayButton, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onPlayClick();
				}
				
			});
		}

		mPrevButton = (ImageButton) getView().findViewById(R.id.prev);
		if (mPrevButton != null) {
			ViewUtil.setOnClickListener(mPrevButton, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onPrevClick();
				}
				
			});
			// Returning true consumes the long press, so releasing the button does not also fire
			// the click that would skip the track.
			mPrevButton.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					onLongPrev();
					return true;
				}});
		}

		mNextButton = (ImageButton) getView().findViewById(R.id.next);
		if (mNextButton != null) {
			ViewUtil.setOnClickListener(mNextButton, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onNextClick();
				}
				
			});
			mNextButton.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					onLongNext();
					return true;
				}});
		}

		ImageButton repeatButton = (ImageButton) getView().findViewById(R.id.repeat);
		if (repeatButton != null) {
			// Repeat and shuffle share the throttled queue with the transport buttons, so a fast
			// tap right after another control is dropped.
			ViewUtil.setOnClickListener(repeatButton, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addToMusicControlQueue(CONTROL_REPEATE);
				}
				
			});
		}

		ImageButton library = (ImageButton) getView().findViewById(R.id.library);
		if (library != null) {
			ViewUtil.setOnClickListener(getView().findViewById(R.id.library), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewPagerFragmentMyMusic section = new ViewPagerFragmentMyMusic();
					section.setArguments(ArtistsListActivity.class.getCanonicalName(), null);

					getScreenNavigator().show(section);
				}
				
			});
		}

		ImageButton shuffleButton = (ImageButton) getView().findViewById(R.id.shuffle);
		if (shuffleButton != null) {
			ViewUtil.setOnClickListener(shuffleButton, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addToMusicControlQueue(CONTROL_SHUFFLE);
				}
				
			});
		}

		// The slider reports touches back to onProgressMouseEvent, which handles dragging and
		// seeking.
		mSlider = (HorizontalSlider) getView().findViewById(R.id.h4);
		if (mSlider != null) {
			mSlider.setOnProgressTouchEventListener(this);
			mSlider.setShowThumb(true);
		}



		mPosition = (TextView) getView().findViewById(R.id.time_position);
		mDuration = (TextView) getView().findViewById(R.id.time_duration);

		//initialize state of shuffle and repeat buttons on first run
		PropertyStates properties = getFragmentActivity().getPropertyStates();
		// A null value means the state is not known yet, so the button keeps the image from the
		// layout until a monitor delivers a value.
		Boolean shuffle = properties.getPropertyStatePlayerShuffle().getValue();
		if (shuffle != null) {
			onShuffleChanged(shuffle);
		}
		PlayerRepeatMode repeat = properties.getPropertyStatePlayerRepeat().getValue();
		if (repeat != null) {
			onRepeatChanged(repeat);
		}
	}


	/**
	 * A duration of zero or less leaves the slider maximum and duration label as they were; for
	 * example, a song of 215000 ms sets the slider max to 215000 and formats that value into the
	 * label.
	 */
	protected void onSongChanged(Song song) {
		if (song.duration > 0) {
			setDuration(song.duration);
		}
		if (mSongTitleText != null) {
			mSongTitleText.setText(song.title);
		}
		if (mSongArtistText != null) {
			mSongArtistText.setText(song.artist);
		}
		
	}

	/**
	 * BUFFERING and COMMUNICATIONS_ERROR both start the buffering poller, but the poller only
	 * keeps itself going while the service reports BUFFERING, so after an error it runs a single
	 * check.
	 */
	protected void onStatusChanged(MPDStatus.STATUS status) {
		switch (status) {
		case BUFFERING:
		case COMMUNICATIONS_ERROR:
			mHandler.post(bufferingUpdateRunner);
			break;
		}
		
		updateControls(status);
	}

	@Override
	protected void onDrawerTouchedChanged(boolean touched) {	
		// Releasing the drawer also ends a long-press seek that would otherwise keep reposting
		// itself.
		if (!touched) {
			// Prevent possible zombie seek runnables
			mHandler.removeCallbacks(mPrevSeeker);
			mHandler.removeCallbacks(mNextSeeker);
		}
	}

	/**
	 * Each run moves the playback position 10 s forward or back and reposts itself after 300 ms,
	 * so holding the button seeks about 33 s of the track per second held; the loop ends when
	 * callbacks are removed or the slider is missing or not seekable.
	 */
	private class SeekRunnable implements Runnable {
		public static final int NEXT = 0;

		public static final int PREV = 1;

		private final int direction;

		public SeekRunnable(int direction) {
			this.direction = direction;
		}

		private static final int SEEK_AMOUNT = 10000; // ten seconds;

		private static final int LOOP_DELAY = 300;

		@Override
		public void run() {

			if (mSlider != null && mSlider.isSeekable()) {
				try {
					if (direction == SeekRunnable.NEXT) {
						int position = getPosition();

						position += SEEK_AMOUNT;
						int duration = getDuration();
						// Example: position 200000 and duration 205000 give 210000, which is past
						// the end, so the track is skipped; with duration 0 (nothing known or no
						// service) nothing happens, but the loop keeps running.
						if (position <= duration) {
							seek(position);
						} else {
							if (duration > 0) {
								// skip ahead if we're over the end
								skipForward();
							}
						}

					} else if (direction == SeekRunnable.PREV) {
						int position = getPosition();

						// Clamped at the start: a position of 4000 becomes -6000 and then 0.
						position -= SEEK_AMOUNT;
						if (position < 0) {
							position = 0;
						}
						seek(position);
					}
				} catch (Exception e) {
					Log.e(getString(R.string.pelvazo), "Error seeking in song", e);
				}

				// Reposted even after a failed seek, so one error does not end the long press.
				mHandler.postDelayed(this, LOOP_DELAY);
			}
		}
	}

	/**
	 * Returns 0 when no service is bound; in the NEXT branch this makes the duration 0, so no seek
	 * or skip takes place.
	 */
	private int getPosition() throws Exception {
		int streamPosition = 0;
		if (getPlayerServiceInterface() != null) {

			streamPosition = getPlayerServiceInterface()
					.getCurrentPosition();
		}
		return streamPosition;
	}

	private int getDuration() throws Exception {
		int duration = 0;
		if (getPlayerServiceInterface() != null) {
			duration = getPlayerServiceInterface().getDuration();
		}
		return duration;
	}

	protected void seek(int position) throws Exception {
		if (getPlayerServiceInterface() != null) {
			getPlayerServiceInterface().seek(position);
		}
	}

	protected void skipForward() throws Exception {
		if (getPlayerServiceInterface() != null) {
			getPlayerServiceInterface().skipForward();
		}
	}


	private void onPlayClick() {
		addToMusicControlQueue(CONTROL_PLAY_PAUSE);
	}

	/**
	 * Toggles between playing and paused on the service; failures are logged and not passed to the
	 * caller.
	 */
	protected void onPlay() {
		if (getPlayerServiceInterface() != null) {
			try {
				getPlayerServiceInterface().togglePause();
			} catch (Exception e) {
				Log.e("Error toggling pause", e);
			}
		}
	}

	/**
	 * Logs under the "Play Controls" category with no label and a value of 0.
	 */
	protected void logAnaliticsEvent(String action) {
		getAnalytics().logEvent("Play Controls", action, null, 0L);
	}

	private void onPrevClick() {
		addToMusicControlQueue(CONTROL_SKIP_BACKWARDS);
	}

	protected void onPrev() {
		if (getPlayerServiceInterface() != null) {
			try {
				getPlayerServiceInterface().skipBack();
			} catch (Exception ex) {
				Log.e("Error when skipBack", ex);
			}
		}
	}

	/**
	 * Starts the repeating back-seek loop; the first step runs on the handler's next pass, not
	 * after the loop delay.
	 */
	private void onLongPrev() {
		mHandler.post(mPrevSeeker);
	}

	private void onNextClick() {
		addToMusicControlQueue(CONTROL_SKIP_FORWARD);
	}

	protected void onNext() {
		if (getPlayerServiceInterface() != null) {
			try {
				getPlayerServiceInterface().skipForward();
			} catch (Exception ex) {
				Log.e("Error when skipForward", ex);
			}
		}
	}

	private void onLongNext() {
		mHandler.post(mNextSeeker);
	}


	/**
	 * Only asks the connection to change the mode; the new mode comes back through the repeat
	 * monitor, which updates the icon.
	 */
	protected void onRepeat() {
		getFragmentActivity().getPlayerConnection().changeRepeatMode();
	}

	protected void onShuffle() {
		getFragmentActivity().getPlayerConnection().changeShuffleMode();
	}

	/**
	 * Example: taps at t=1000 and t=1300 give an elapsed time of 300, which is not above 400, so
	 * the second tap is dropped; the timestamp still moves to 1300, so a third tap at 1650
	 * (elapsed 350) is dropped too. The first tap ever is accepted because the timestamp starts at
	 * 0.
	 */
	private void addToMusicControlQueue(int code2Queue) {
		long current = System.currentTimeMillis();
		long elapsed = current - mLastControlActionTime;

		if (elapsed > CONTROL_ACTION_ALLOWED_DELAY) {
			mPlaybackHandler.sendEmptyMessage(code2Queue);
		}

		mLastControlActionTime = System.currentTimeMillis();
	}


	private long mLastControlActionTime = 0;

	/**
	 * This handler receives UI events and calls playback methods based on the
	 * user's actions.
	 */
	private final Handler mPlaybackHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment is paused or detached are discarded, so no
			// player call is made from a hidden fragment.
			if (isAdded() && isResumed()) {
				switch (msg.what) {
				case CONTROL_PLAY_PAUSE:
					onPlay();
					break;
				case CONTROL_SKIP_FORWARD:
					onNext();
					break;
				case CONTROL_SKIP_BACKWARDS:
					onPrev();
					break;
				case CONTROL_SHUFFLE:
					onShuffle();
					break;
				case CONTROL_REPEATE:
					onRepeat();
					break;
				}
			}
		};
	};

	private MainLayoutClickListener mMainLayoutClickListener = new MainLayoutClickListener() {
		
		@Override
		public void onClick() {
			Log.v("MusicPlayerControlFragments Main layout click catched.");
			toggleDrawer(false);
		}
	};

	@Override
	public void onProgressMouseEvent(View v, MotionEvent event, long progress) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
			mSuspendProgUpdates = true;
			updatePosition(progress);
			break;

		case MotionEvent.ACTION_UP:
			seekToPosition(progress, false);
			mHandler.postDelayed(mProgressUpdateEnabler, 1000);
			break;
		case MotionEvent.ACTION_CANCEL:
			mSuspendProgUpdates = false;
			break;
		}
	}

	private Runnable mProgressUpdateEnabler = new Runnable() {
		@Override
		public void run() {
			mSuspendProgUpdates = false;
		}
	};

	/**
	 * Seeks only when the service returns a status; with pause set, it also pauses afterwards if
	 * the player was playing. The slider calls it with pause false.
	 */
	protected void seekToPosition(long progress, boolean pause) {
		if (getPlayerServiceInterface() != null) {
			try {
				MPDStatus status = getPlayerServiceInterface().getMPDStatus();
				if (status != null) {

					getPlayerServiceInterface().seek((int) progress);
					if (pause && status.status == MPDStatus.STATUS.PLAYING) {
						getPlayerServiceInterface().togglePause();
					}
				}
			} catch (Exception e) {
				Log.e("PelvaZo", "Exception seeking", e);
			}
		}
	}



	/**
	 * Polls every REFRESH_DELAY ms while the fragment is attached and the service reports
	 * BUFFERING, shows the percentage as the slider's secondary progress with -1 shown as 0, and
	 * stops once the status changes.
	 */
	private Runnable bufferingUpdateRunner = new Runnable() {

		@Override
		public void run() {
			if (isAdded() && !isRemoving()) {

				IPelvaZoMPD serviceInterface = getPlayerServiceInterface();
				if (serviceInterface != null) {
					try {
						MPDStatus status = serviceInterface.getMPDStatus();
						if (MPDStatus.STATUS.BUFFERING.equals(status.status)) {
							int bufferingProgress = serviceInterface.getBufferingPercentage();
							setBufferingProgress(bufferingProgress == -1? 0 : bufferingProgress);
							mHandler.postDelayed(this, REFRESH_DELAY);
						}

					} catch (RemoteException e) {
						Log.e("Error while trying to get buffering status.", e);
					}
				}
			}

		}
	};

	/**
	 * Skipped when the slider max already equals the duration, so the label is only rewritten when
	 * the duration changes; without a slider the label is not updated either.
	 */
	protected void setDuration(long durationInMilisec) {
		if (mSlider != null && mSlider.getMax() != durationInMilisec) {
			mSlider.setMax(durationInMilisec);
			if (mDuration != null) {
				mDuration.setText(StringUtils
						.getFormattedTime(durationInMilisec));
			}
		}
	}

	/**
	 * Ignored while the user is dragging, so the thumb and label follow the finger and not the
	 * service.
	 */
	protected void setPosition(long positionInMilisec) {
		if (!mSuspendProgUpdates) {
			if (mSlider != null) {
				mSlider.setProgress(positionInMilisec);
			}
			updatePosition(positionInMilisec);
		}
	}

	private void updateBufferingProgress(long bufferingPercentage) {
		if (!mSuspendProgUpdates) {
			if (mSlider != null) {
				mSlider.setSecondaryProgress(bufferingPercentage);
			}
		}
	}

	private void updatePosition(long positionInMilisec) {
		if (mPosition != null) {
			mPosition.setText(StringUtils.getFormattedTime(positionInMilisec));
		}
	}

	/**
	 * PLAYING and BUFFERING show the pause icon and every other status shows play; a null status
	 * leaves the icon as it is.
	 */
	protected void invalidatePlayButton(MPDStatus.STATUS status) {
		if (mPlayButton != null) {
			if (status != null) {
				boolean isPlaying = status == MPDStatus.STATUS.PLAYING
						|| status == MPDStatus.STATUS.BUFFERING;
				mPlayButton
				.setImageResource(isPlaying ? R.drawable.btn_nowplaying_pause
						: R.drawable.btn_nowplaying_play);
			}
		}
	}

	/**
	 * Only the play button depends on the player status here.
	 */
	protected void updateControls(MPDStatus.STATUS status) {
		invalidatePlayButton(status);
	}




	/**
	 * Poll interval in milliseconds for the buffering runner.
	 */
	private static final int REFRESH_DELAY = 350;
	private final PlayerPositionListener mPositionListener = new PlayerPositionListener() {

		@Override
		public void onPositionChanged(long muSecondsPosition) {
			setPosition(muSecondsPosition);
		}
	};


	/**
	 * Like setPosition, this is ignored while the slider is being dragged.
	 */
	private void setBufferingProgress(long percentage) {
		if (!mSuspendProgUpdates) {
			if (mSlider != null) {
				mSlider.setSecondaryProgress(percentage);
			}
		}
	}



	/**
	 * NONE shows the disabled loop icon, PLAYLIST shows the loop icon, and any other mode falls
	 * through to the single-track icon.
	 */
	private void onRepeatChanged(PlayerRepeatMode repeat) {
		ImageButton ib = (ImageButton) findViewById(R.id.repeat);
		if (ib != null) {
			if (repeat == PlayerRepeatMode.NONE) {
				ib.setImageResource(R.drawable.btn_nowplaying_loop_disabled);
			} else if (repeat == PlayerRepeatMode.PLAYLIST) {
				ib.setImageResource(R.drawable.btn_nowplaying_loop);
			} else {
				ib.setImageResource(R.drawable.btn_nowplaying_loop_single);
			}
		}
	}

	/**
	 * The button is looked up again on each call, so it works after the view has been rebuilt.
	 */
	private void onShuffleChanged(Boolean shuffle) {
		ImageButton ib = (ImageButton) findViewById(R.id.shuffle);
		if (ib != null) {
			if (shuffle) {
				ib.setImageResource(R.drawable.btn_nowplaying_shuffle);
			} else {
				ib.setImageResource(R.drawable.btn_nowplaying_shuffle_disabled);
			}
		}
	}

	/**
	 * Give subclasses access to the play button and slider bound in onInitializeUiRotated; both
	 * are null if the layout lacks them.
	 */
	protected ImageButton getPlayButton() {
		return mPlayButton;
	}

	protected HorizontalSlider getSlider() {
		return mSlider;
	}

}
