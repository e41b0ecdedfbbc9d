/*
 * Shows a song's lyrics full screen and runs a timing-sync session, in which the user starts
 * playback, steps through lines, and the finished timings are uploaded and then cached. Subclasses
 * supply the PlaybackController. The lyric list view is wired to inner helpers: a controller that
 * fetches lyrics from the lyric cache, an adapter factory, a position provider and a sync
 * listener. Arguments or saved state fill the song and position-modifier fields in init. After
 * that, the player service listener forwards status to the controller, and on connection a
 * repeating AutoStartTask starts the sync once a lyric is loaded.
 */
package com.pelvazo.lyricplayer.android.player;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.AbsLyricViewController;
import com.pelvazo.common.model.AbsLyricViewController.FetchParams;
import com.pelvazo.common.model.AbsLyricViewController.OnStateChangeListener;
import com.pelvazo.common.model.AbsLyricViewController.SongLyric;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.network.NetworkDataHandler;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.LyricUpdateResult;
import com.pelvazo.common.twapi.task.LyricTimeUploadTask;
import com.pelvazo.common.view.AbsLyricListView.AdapterFactory;
import com.pelvazo.common.view.AbsLyricListView.LyricExtraInfo;
import com.pelvazo.common.view.AbsLyricListView.PositionProvider;
import com.pelvazo.common.view.AbsLyricListView.SyncController;
import com.pelvazo.common.view.AbsLyricListView.SyncListener;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceListener;
import com.pelvazo.lyricplayer.android.adapters.SyncLyricsListAdapter;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.common.activity.PropertyMonitor;
import com.pelvazo.lyricplayer.android.common.activity.PropertyMonitor.PropertyMonitorValueListener;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics.TwAnalyticScreen;
import com.pelvazo.lyricplayer.android.fragments.IFragmentActionBarHomeButtonListener;
import com.pelvazo.lyricplayer.android.fragments.IFragmentBackButtonListener;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.views.HorizontalSlider;
import com.pelvazo.lyricplayer.android.views.LyricListView;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public abstract class AbsLyricFullScreenActivity extends AbsFragment
	implements IFragmentBackButtonListener, IFragmentActionBarHomeButtonListener, FragmentResultHandler {

	/**
	 * Position-modifier types choose how PositionProviderImpl derives the tracking position: NONE
	 * uses the player position, EMULATE counts elapsed time from a clock base, and STREAM
	 * subtracts an offset from the player position.
	 */
	public static final int					POSITION_MODIFIER_TYPE_NONE = 0;
	public static final int					POSITION_MODIFIER_TYPE_EMULATE = 1;
	public static final int					POSITION_MODIFIER_TYPE_STREAM = 2;

	/**
	 * Argument and saved-state keys; init reads and onSaveInstanceState writes these same four, so
	 * a restored instance comes back with the same song, modifier and selection flag.
	 */
	public static final String 				KEY_SONG = "song";
	public static final String 				KEY_POSITION_MODIFIER_TYPE = "position_modifier_type";
	public static final String 				KEY_POSITION_MODIFIER_VALUE = "position_modifier_value";
	public static final String				KEY_RETURN_SELECTION = "return_selection";

	public static final String 				EXTRA_SELECTED_LYRIC = "selection";
	public static final String 				EXTRA_POSITION_OFFSET = "pos_offset";

	/**
	 * Marks the modifier value as absent; with it, PositionProviderImpl leaves the tracking
	 * position at zero for both EMULATE and STREAM.
	 */
	public static final long 				INVALID_POSITION_MODIFIER_VALUE = Long.MAX_VALUE;

	/**
	 * Request code for the discard confirmation dialog shown from handleBackButton and matched in
	 * onFragmentResult.
	 */
	private static final int 				REQUEST_CONFIG_DISCARD = 1;

	/* state keys */
	private static final String				KEY_LYRIC_VIEW_STATE = "lyric_view_state";
	private static final String				KEY_STATE_LANGUAGE = "state_language";
	
	
	private Song 							mSong = null;
	private int 							mPositionModifierType = POSITION_MODIFIER_TYPE_NONE;
	private long 							mPositionModifierValue = INVALID_POSITION_MODIFIER_VALUE;

	private boolean							mReturnSelection = false;
	/**
	 * Set once the AutoStartTask has called playPause, so the sync auto-starts at most once per
	 * instance even if the service connects again.
	 */
	private boolean 						mHasSyncAutoStarted = false; 
	
	/**
	 * Handle of the pending cache request; cancelFetching cancels and clears it before each new
	 * fetch, so only one request is outstanding.
	 */
	private Cancellable						mLyricFetcher;
	/**
	 * Guards initUi so views and listeners are wired only once; onActivityCreated resets it to
	 * false just before init.
	 */
	private boolean							mUiInitilaized = false;

	/**
	 * Watches the language property; onResume starts it, onPause stops it, and a change in value
	 * reloads the lyric.
	 */
	private PropertyMonitor<String> 		mPropertyStateLang;

	private PlaybackController 				mPlaybackController = null;
	
	// UI
	private Seeker							mSeeker = new Seeker(new Seekable());
	private LyricListView					mLyricView = null;
	private HorizontalSlider				mProgress = null;

	private PlayerServiceListener			mServiceListener;
	
	private AutoStartTask					mAutoStartTask;
	private LyricTimeUploadTask				mLyricUploadTask;

	/**
	 * Player abstraction that each subclass creates; callers check isInitialized before driving
	 * playback, and onMpdStatusChanged receives every status from the player service listener.
	 */
	public static interface PlaybackController {
		
		public boolean isInitialized();
		
		public void destroy();
		
		public void play();
		
		public void stop();
		
		public void playNext();
		
		public void playPrev();
		
		public void togglePlayPause();
		
		public void seek(int position);
		
		public int getPosition();
		
		public int getDuration();

		boolean isInPlayingState();
		
		void onMpdStatusChanged(MPDStatus status);

		boolean isInActiveState();
		
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPropertyStateLang = new PropertyMonitor<String>(savedInstanceState, KEY_STATE_LANGUAGE);
	}
	
	
	/**
	 * Wraps the inflated layout in a RelativeLayout that first hands each touch to this fragment's
	 * dispatchTouchEvent, so releasing anywhere stops the seeker, then continues normal dispatch.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lyric_fullscreen, container, false);
		RelativeLayout layout = new RelativeLayout(inflater.getContext()) {
			public boolean dispatchTouchEvent(MotionEvent event) {
				AbsLyricFullScreenActivity.this.dispatchTouchEvent(event);
				return super.dispatchTouchEvent(event);
			}
		};
		layout.addView(v);
		return layout;
	}
	
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Created before init because updateUi and updateControls call the controller during init.
		mPlaybackController = createPlaybackController();

		// Saved state takes priority over the arguments; both use the same keys, so init can read
		// either.
		Bundle bundle = (savedInstanceState == null) ? getArguments() : savedInstanceState;

		mUiInitilaized = false;
		init(bundle);
	}

	
	protected void init(Bundle savedInstanceState) {
		// The Song parcelable needs a class loader that knows its class before it can be
		// unmarshalled.
		savedInstanceState.setClassLoader(Thread.currentThread().getContextClassLoader());

		mSong = savedInstanceState.getParcelable(KEY_SONG);
		mPositionModifierType = savedInstanceState.getInt(KEY_POSITION_MODIFIER_TYPE, POSITION_MODIFIER_TYPE_NONE);
		mPositionModifierValue = savedInstanceState.getLong(KEY_POSITION_MODIFIER_VALUE, INVALID_POSITION_MODIFIER_VALUE);
		mReturnSelection = savedInstanceState.getBoolean(KEY_RETURN_SELECTION, false);

		initUi();

		// Restored after initUi, since the list view must be initialized first, and before
		// updateUi loads the lyric.
		Parcelable lyricViewSate = savedInstanceState.getParcelable(KEY_LYRIC_VIEW_STATE);
		if (null != lyricViewSate) { 
			mLyricView.onRestoreInstanceState(lyricViewSate);
		}

		updateUi();
		
		// Built here but only registered in onStart and removed in onStop.
		mServiceListener = new PlayerServiceListener() {

			@Override
			public void onServiceConnected(MPDStatus status) {
				AbsLyricFullScreenActivity.this.onServiceConnected(status);
				mPlaybackController.onMpdStatusChanged(status);
			}
			
			@Override
			public void onStatusChanged(MPDStatus status) {
				mPlaybackController.onMpdStatusChanged(status);
			}

			@Override
			public void onPlayQueueChanged() {
			}
		};
	}
	

	
	/**
	 * Tears down the controller and stops the auto-start polling with the view; the upload task is
	 * cancelled only later, in onDestroy.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mPlaybackController.destroy();

		if (mAutoStartTask != null) {
			mAutoStartTask.cancel();
			mAutoStartTask = null;
		}
	}


	@Override
	public void onDestroy() {
		if (mLyricUploadTask != null) {
			mLyricUploadTask.cancel();
			mLyricUploadTask = null;
		}
		
		super.onDestroy();
	}

	public void onStart() {
		super.onStart();

		addPlayerServiceListener(mServiceListener);
	}
	
	public void onStop() {
		super.onStop();
		
		if (mServiceListener != null) {
			removePlayerServiceListener(mServiceListener);
		}
	}

	
	/**
	 * Each connection replaces any running AutoStartTask with a fresh one, then stops playback
	 * unless a sync is already running.
	 */
	protected void onServiceConnected(MPDStatus status) {
		if (mAutoStartTask != null) {
			mAutoStartTask.cancel();
		}

		mAutoStartTask = new AutoStartTask();
		mAutoStartTask.execute();

		postCreate();
	}
	
	
	private void postCreate() {
		// Stops the player unless a sync is running, so playback starts only through the sync
		// flow.
		if (!mLyricView.getSyncController().isSyncStarted()) {
			mPlaybackController.stop();
		}
	}


	protected void initUi() {
		if (!mUiInitilaized) {
			mProgress = (HorizontalSlider) findViewById(R.id.progress);
			mProgress.setShowThumb(false);
			
			mUiInitilaized = true;
			mLyricView = (LyricListView) getView().findViewById(R.id.lyric_view);
			mLyricView.initialize(R.layout.lyric_list_view_fullscreen, new LyricViewController(),
				new AdapterFactoryImpl(), new PositionProviderImpl(), new SyncListenerImpl());

			// Every controller state change refreshes the controls; a fetched lyric that is locked
			// shows a message and leaves the screen.
			mLyricView.getController().registerListener(new OnStateChangeListener() {
				
				@Override
				public void onStateChanged(AbsLyricViewController sender) {
					updateControls();

					// if the lyric was fetched and is locked, show a message and go back
					if (mLyricView.getController().getState().hasLyric() &&
						mLyricView.getController().getState().getLyric().isLocked()) {
						handleLockedSong();
					}
				}
			});

			setupControls();
		}
	}

	
	private void updateUi() {
		if (null != mSong) {
			reloadLyric(mSong);
		}	
		// In EMULATE mode the list view's position tracker is switched on, reading from
		// PositionProviderImpl.
		if (mPositionModifierType == POSITION_MODIFIER_TYPE_EMULATE) {
			mLyricView.setPositionTrackerEnabled(true, true);
		}

		updateControls();
	}


/* Activity Life-Cycle Overrides */
	public void onResume() {
		super.onResume();

		mLyricView.onResume();

		updateControls();

		// On a change of the monitored language value, the controller reloads the current lyric.
		mPropertyStateLang.start(getFragmentActivity().getPropertyStates().getPropertyStateLanguage(), new PropertyMonitorValueListener<String>() {
			
			@Override
			public void onPropertyMonitorValueChanged(String oldValue, String newValue) {
				mLyricView.getController().reloadLyric();
			}
		});
	}

	
	public void onPause() {
		super.onPause();

		mLyricView.onPause();
		// Stops any seek in progress while the fragment is not in the foreground.
		mSeeker.stop();

		mPropertyStateLang.stop();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(KEY_SONG, mSong);
		outState.putInt(KEY_POSITION_MODIFIER_TYPE, mPositionModifierType);
		outState.putLong(KEY_POSITION_MODIFIER_VALUE, mPositionModifierValue);
		outState.putBoolean(KEY_RETURN_SELECTION, mReturnSelection);

		outState.putParcelable(KEY_LYRIC_VIEW_STATE, mLyricView.onSaveInstanceState());
		// Language monitor state is saved under its own key, which onCreate passes to the monitor
		// on restore.
		mPropertyStateLang.saveState(outState, KEY_STATE_LANGUAGE);
	}

	/**
	 * Writes the same keys as onSaveInstanceState, without the language monitor state.
	 */
	protected void onModeSaveInstanceState(Bundle outState) {
		outState.putParcelable(KEY_SONG, mSong);
		outState.putInt(KEY_POSITION_MODIFIER_TYPE, mPositionModifierType);
		outState.putLong(KEY_POSITION_MODIFIER_VALUE, mPositionModifierValue);

		outState.putBoolean(KEY_RETURN_SELECTION, mReturnSelection);

		outState.putParcelable(KEY_LYRIC_VIEW_STATE, mLyricView.onSaveInstanceState());
	}

	

	/**
	 * Asks the view's controller to load the song, then signals that the title changed.
	 */
	protected void reloadLyric(Song song) {		
		mLyricView.getController().loadLyric(song);
		notifyTitleChanged();
	}


	/** handles the case where the lyric is locked and it should not be shown, in this case we show
	 * a message and return to the previous screen
	 */
	private void handleLockedSong() {
		Toast.makeText(getActivity(), getString(R.string.lyrics_locked), Toast.LENGTH_SHORT).show();
		goBack();
	}


	protected Song getSong() {
		return mSong;
	}

	
	protected LyricListView getLyricView() {
		return mLyricView;
	}
	
	protected boolean emulatePlaybackActive() {
		return (mPositionModifierType == POSITION_MODIFIER_TYPE_EMULATE ? true : false);
	}
	
	
	protected PlaybackController getPlaybackController() {
		return mPlaybackController;
	}
	

	protected abstract PlaybackController createPlaybackController();

	

	/**
	 * Wires the previous-line and play buttons of the sync container and shows the initial prompt
	 * text.
	 */
	private void setupControls() {
		FrameLayout container = (FrameLayout) getView().findViewById(R.id.controls);

		View sync = container.findViewById(R.id.container_sync);
		
		View btn = sync.findViewById(R.id.btn_prev_line);
		ViewUtil.setOnClickListener(btn, mBtnPrevLineClickListener);
		btn = sync.findViewById(R.id.btn_play);
		ViewUtil.setOnClickListener(btn, mBtnPlayClickListener);
		
		TextView txt = ((TextView) sync.findViewById(R.id.text));
		txt.setText(R.string.press_play_to_sync);
		
		updateControls();
	}
	
	
	/**
	 * Skipped while the fragment is being removed. While a sync runs and has not reached
	 * STATE_SYNC_READY, the sync is resumed or paused to match whether the player is playing;
	 * buttons and progress are then refreshed.
	 */
	protected void updateControls() {
		if (!isRemoving()) {
			SyncController syncController = mLyricView.getSyncController();
			if (mPlaybackController.isInitialized()) {
				// keep the sync in step with playback, except once the sync is ready
				if (syncController.isSyncStarted() && syncController.getState() != SyncController.STATE_SYNC_READY) {
					if (mPlaybackController.isInPlayingState()) {
						mLyricView.getSyncController().resume();
					} else {
						mLyricView.getSyncController().pause();
					}
				}
			}

			updateButtons();
			updateProgress();

		}
	}
	
	
	/**
	 * The play icon shows play when the sync is inactive, follows the sync's own pause during the
	 * countdown, and otherwise mirrors the player; in STATE_SYNC_READY both buttons hide and the
	 * sync progress indicator shows instead.
	 */
	private void updateButtons() {
		FrameLayout container = (FrameLayout) getView().findViewById(R.id.controls);

		View sync = container.findViewById(R.id.container_sync);
		ImageButton btnPlay = (ImageButton) sync.findViewById(R.id.btn_play);
		ImageButton btnLeft = (ImageButton) sync.findViewById(R.id.btn_prev_line);
		
		boolean showBtns = true;
		SyncController sync_ctrl = mLyricView.getSyncController();
		int syncState = sync_ctrl.getState();
		
		if (syncState == SyncController.STATE_INACTIVE) {
			btnPlay.setImageResource(R.drawable.btn_nowplaying_play);
		} else if (syncState == SyncController.STATE_COUNTDOWND) {
			if (sync_ctrl.isPaused()) {
				btnPlay.setImageResource(R.drawable.btn_nowplaying_play);
			} else {
				btnPlay.setImageResource(R.drawable.btn_nowplaying_pause);
			}
		} else if (syncState == SyncController.STATE_SYNC_READY) {
			showBtns = false;
		} else {
			// otherwise the button reflects the playback state
			if (mPlaybackController.isInPlayingState()) {
				btnPlay.setImageResource(R.drawable.btn_nowplaying_pause);
			} else {
				btnPlay.setImageResource(R.drawable.btn_nowplaying_play);
			}
		}
		
		View progress = sync.findViewById(R.id.sync_progress);
		
		if (showBtns) {
			btnPlay.setVisibility(View.VISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		} else {
			btnPlay.setVisibility(View.GONE);
			btnLeft.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		}
	}
	
			
	/**
	 * Shows the percent of the track played; for example, position 30000 with duration 120000
	 * gives 25. A zero duration leaves the slider value unchanged.
	 */
	protected void updateProgress() {
		if (!isRemoving()) {
			if (mProgress == null) {
				mProgress.setVisibility(View.GONE);				
			} else {
				mProgress.setVisibility(View.VISIBLE);				
				// Floats keep the division from being integer division, which would give 0 for any
				// position below the duration.
				final float position = mPlaybackController.getPosition();
				final float duration = mPlaybackController.getDuration();
				if (0 != duration) {
					mProgress.setProgress((int) ((position / duration) * 100));
				}
			}
		}
	}
	

	
	/**
	 * Receives sync events from the list view (countdown, start, cancel, finish) and moves
	 * playback and the status text along with them.
	 */
	private class SyncListenerImpl implements SyncListener {

		@Override
		public void onSyncStarted() {
			// it is ready to sync, start playback
			if (mPlaybackController.isInitialized()) {
				mPlaybackController.play();
			} else {
				onSyncCancelled();
			}
			
			AbsLyricFullScreenActivity.this.updateStatusText(R.id.container_sync, getString(R.string.tap_to_sync));
			
			updateControls();
		}

		// the user has cancelled the sync - return.
		@Override
		public void onSyncCancelled() {
			goBack();
		}

		@Override
		public void onSyncCountdown(int secondsRemained) {
			// keep playback stopped while the countdown runs
			mPlaybackController.stop();

			Resources res = getResources();
			// The seconds count both picks the plural form and fills the text; for example, 3
			// selects the plural form with 3 inserted.
			String text = res.getQuantityString(R.plurals.song_will_start_N_seconds, secondsRemained, secondsRemained);
			updateStatusText(R.id.container_sync, text);
			updateControls();
		}

		@Override
		public void onSyncFinished(SongLyric lyric) {
			// cancel any pending updates
			if (null != mLyricUploadTask)	mLyricUploadTask.cancel();

			// Uploads the timed lyric. On success the result is cached and the screen closes; on
			// error a toast is shown and the screen closes.
			SongLyrics lyricsToSend = new SongLyrics(lyric);
			mLyricUploadTask = new LyricTimeUploadTask(new NetworkDataHandler<LyricUpdateResult>() {
				@Override
				public void onStopLoad() {
					// Clearing the field lets onDestroy skip cancelling a task that has already
					// stopped.
					mLyricUploadTask = null;
				}

				@Override
				public void onDataReady(LyricUpdateResult data, String etag) {
					onLyricUpdated(lyric, data);
				}

				@Override 
				public void onDataNotModified() {
				}

				@Override
				public void onError(NetworkDataError error, int response_code) {
					Toast.makeText(getContext(), R.string.sync_is_not_complete, Toast.LENGTH_LONG).show();
					goBack();
				}

			}, getFragmentActivity().getPelvaZoProtocol(), lyricsToSend);

			mLyricUploadTask.execute();
			updateControls();
			updateStatusText(R.id.container_sync, getString(R.string.uploading));
		}

		/**
		 * Caches the new timing with the version and group id from the server response, but only
		 * when the song allows database use; it then logs the sync, confirms and leaves.
		 */
		private void onLyricUpdated(SongLyric lyric, LyricUpdateResult data) {
			// cache the data if allowed
			if (lyric.getSong().useDB) {
				Lyric newLyric = new Lyric(data.getLyricVersion(), data.getGroupId(), lyric.getLockCode(), (ArrayList) lyric.getLines());
				getFragmentActivity().getDataCache().getLyricCache().updateLyrics(lyric.getSong(), lyric.getLanguage(), newLyric);
			} else {
				Log.d("Not caching lyrics for song:" + lyric.getSong().toString());
			}
			// track and flash confirmation
			getFragmentActivity().logObveFenAction(ObveFenAction.MUSIC_SONG_SYNC);
			logSimpleEvent("sync_complete");

			Toast.makeText(getContext(), R.string.sync_submitted, Toast.LENGTH_LONG).show();
			// return to the previous screen
			goBack();

		}
	}


	/**
	 * Fetches lyrics through the app's lyric cache and hands each result back by setLyric, with
	 * either data and a null error, or an error and null data.
	 */
	private class LyricViewController extends AbsLyricViewController {

		
		public LyricViewController() {
		}
		
		@Override
		protected void cancelFetching() {
			if (mLyricFetcher != null) {
				mLyricFetcher.cancel();
				mLyricFetcher = null;
			}
		}

		@Override
		protected void fetchLyric(FetchParams params) {
			// A null request is a programming error, so it fails at once.
			if (params == null) throw new AssertionError();
	
			// Any earlier request is cancelled first, so only one fetch is outstanding.
			cancelFetching();
	
			CacheDataHandler<Lyric> handler = new CacheDataHandler<Lyric>() {
	
				@Override public void onStartLoad() {}
	
				@Override public void onStopLoad() {}
	
				@Override
				public void onCacheDataReady(Lyric data) {
					setLyric(null, data);
				}
	
				@Override
				public void onCacheDataError(NetworkDataError errorType, int responseCode) {
					setLyric(errorType, null);
				}
			};
	
			// The returned handle is kept so that cancelFetching can stop this request.
			mLyricFetcher = getFragmentActivity().getDataCache().getLyricCache().getLyrics(params.getSong(), params.getLang(), handler);
		}
		
		public String getPreferredLanguageCode() {
			return getPreferences().getPreferredLanguageCode();
		}
	}

	
	/**
	 * Builds a list adapter from the lyric's lines and the extra info for each lyric the view
	 * shows.
	 */
	private class AdapterFactoryImpl implements AdapterFactory {

		@Override
		public ListAdapter createListAdapter(SongLyric lyric, LyricExtraInfo extraInfo) {
			return new SyncLyricsListAdapter(AbsLyricFullScreenActivity.this.getLayoutInflater(null), lyric.getLines(), extraInfo);
		}
	}

	
	/**
	 * With EMULATE, a base of 100000 and elapsedRealtime 103500, the position is 3500. With
	 * STREAM, a player position of 50000 and a value of 20000, it is 30000. An invalid value gives
	 * 0 in both modes.
	 */
	private class PositionProviderImpl implements PositionProvider {
		public int getTrackingPosition() {
			int position = 0;
			switch (mPositionModifierType) {
			case POSITION_MODIFIER_TYPE_EMULATE:
				if (mPositionModifierValue != INVALID_POSITION_MODIFIER_VALUE)
					position = (int)(SystemClock.elapsedRealtime() - mPositionModifierValue);
				break;
			case POSITION_MODIFIER_TYPE_STREAM:
				if (mPositionModifierValue != INVALID_POSITION_MODIFIER_VALUE)
					position = (int) (mPlaybackController.getPosition() - mPositionModifierValue);
				break;
			default:
				position = mPlaybackController.getPosition();
				break;
			}

			return position;
		}
	}
	
	
	/**
	 * Polls by re-running itself: the background step does nothing, and each completion either
	 * starts the sync once a lyric is loaded and the player is initialized, or schedules another
	 * run. A cancelled task does not reschedule, which ends the chain.
	 */
	private class AutoStartTask extends AbsAsyncTask<Void, Void, Void> {
		
		
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				if (!mHasSyncAutoStarted && AbsLyricFullScreenActivity.this.lyricLoaded() && mPlaybackController.isInitialized()) {
					mHasSyncAutoStarted = true;
					AbsLyricFullScreenActivity.this.playPause();
					mAutoStartTask = null;
				} else if (!mHasSyncAutoStarted) {
					// execute again
					mAutoStartTask = new AutoStartTask();
					mAutoStartTask.execute();
				}
			}
		}
	}
	

	
	/**
	 * 
	 * @return - true if a lyric is currently loaded in the view
	 */
	private boolean lyricLoaded() {
		return this.mLyricView.getController().getState().hasLyric();
	}
	
	/**
	 * Called for every touch in the fragment's root; only ACTION_UP and ACTION_CANCEL matter, and
	 * both stop the seeker.
	 */
	private void dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();

		if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {
			mSeeker.stop();
		}
	}


	/**
	 * Adapts the playback controller for Seeker; until it is initialized, reads return -1 and
	 * commands do nothing.
	 */
	private class Seekable implements Seeker.Seekable {

		@Override
		public boolean enabled() {
			return (mPlaybackController != null) && mPlaybackController.isInitialized();
		}

		@Override
		public int getDuration() {
			return enabled() ? mPlaybackController.getDuration() : -1;
		}

		@Override
		public int getPosition() {
			return enabled() ? mPlaybackController.getPosition() : -1;
		}

		@Override
		public void seek(int position) {
			if (enabled()) {
				mPlaybackController.seek(position);
			}
		}

		@Override
		public void skipForward() {
			if (enabled()) {
				mPlaybackController.playNext();
			}
		}
	}


	/** reloads the lyric for the new song */
	protected void onSongChanged(Song oldSong, Song newSong) {
		// Loads the lyric for the new song; the old song is not used.
		reloadLyric(newSong);
	}
	

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The post menu item is hidden on this screen.
		menu.findItem(R.id.menu_post).setVisible(false);
	}


	/**
	 * With a loaded lyric and no sync, the button restarts the sync from the beginning. During the
	 * countdown it pauses or resumes the countdown. Otherwise it toggles the player if that is
	 * initialized.
	 */
	private void playPause() {
		final SyncController syncController = mLyricView.getSyncController();		
		final int syncState = syncController.getState();

		if (lyricLoaded() && (syncState == SyncController.STATE_INACTIVE)) {
			// make sync button start from the beginning
			mLyricView.getSyncController().restart();
		} else if (syncState == SyncController.STATE_COUNTDOWND) {
			if (syncController.isPaused()) {
				mLyricView.getSyncController().resume();
			} else {
				mLyricView.getSyncController().pause();
			}
		} else {
			// else just start the player
			if (mPlaybackController.isInitialized()) {
				mPlaybackController.togglePlayPause();
			}
		}

		updateControls();
	}


	private final OnClickListener mBtnPlayClickListener = new OnClickListener() { 
		public void onClick(View v) {
			playPause();
		}
	};

	/**
	 * button to move previous line was clicked
	 */
	private final OnClickListener mBtnPrevLineClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// if playback is initialized and we are doing sync then rewind
			if (mPlaybackController.isInitialized() && mLyricView.getSyncController().isSyncStarted()) {
				// The sync controller picks the rewind position and the player seeks there, so
				// both stay aligned.
				final int pos = mLyricView.getSyncController().rewindPosition();
				mPlaybackController.seek(pos);
			}
		}
	};
	
	@Override public TwAnalyticScreen getAnalyticsScreen() {
		return TwAnalyticScreen.FULL_SCREEN_LYRICS;
	}

	@Override
	public boolean handleBackButton() {
		// Leaving mid-sync asks for confirmation, whose answer arrives in onFragmentResult. Both
		// branches return true, so the back press is always consumed here.
		if (mLyricView.getSyncController().isSyncStarted()) {
			DialogConfirmation dialog = new DialogConfirmation();
			dialog.setArguments(null, DialogConfirmation.ICON_ALERT, R.string.discard, R.string.discard_sync_msg,
				DialogConfirmation.TEXT_BTN_OK, DialogConfirmation.TEXT_BTN_CANCEL, true, true);
			getScreenNavigator().showForResult(dialog, this, REQUEST_CONFIG_DISCARD);
		} else {
			goBack();
		}
		return true;
	}

	@Override
	public boolean handleActionBarHomeButton() {
		// The home button behaves exactly like back.
		return handleBackButton();
	}
	
	public void setArguments(Song song) {
		// Defaults are no position modifier, the invalid modifier value and no selection return.
		setArguments(song, POSITION_MODIFIER_TYPE_NONE, INVALID_POSITION_MODIFIER_VALUE, false);
	}


	public void setArguments(Song song, int posModifierType, long invalidPositionModifierValue, boolean returnSelection) {
		// Packs the arguments under the same keys that init reads; the long is stored as the
		// position modifier value.
		Bundle args = new Bundle();
		args.putParcelable(AbsLyricFullScreenActivity.KEY_SONG, song);
		args.putInt(AbsLyricFullScreenActivity.KEY_POSITION_MODIFIER_TYPE, posModifierType);
    	args.putLong(AbsLyricFullScreenActivity.KEY_POSITION_MODIFIER_VALUE, invalidPositionModifierValue);
		args.putBoolean(AbsLyricFullScreenActivity.KEY_RETURN_SELECTION, returnSelection);
		setArguments(args);
	}
	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle resultData) {
		Log.d("AbsLyricFullScreenActivity::onFragmentResult: req=" + requestCode + " code=" + resultCode);

		if (requestCode == REQUEST_CONFIG_DISCARD) {
			// Only an OK result leaves the screen; any other code keeps the sync running.
			if (resultCode != Activity.RESULT_OK) {
				Log.d("AbsLyricFullScreenActivity::onFragmentResult: discard - declined");
			} else {
				Log.d("AbsLyricFullScreenActivity::onFragmentResult: discard - will do");
				goBack();
			}
		}
	}
	
	
	/**
	 * Sets the text view inside the given container of the controls frame; every caller here
	 * passes R.id.container_sync.
	 */
	private void updateStatusText(int containerID, String text) {
		FrameLayout container = (FrameLayout) getView().findViewById(R.id.controls);

		View sync = container.findViewById(containerID);
		TextView txt = ((TextView) sync.findViewById(R.id.text));
		txt.setText(text);
	}
}
