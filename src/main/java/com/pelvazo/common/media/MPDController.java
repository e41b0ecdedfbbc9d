/*
 * Controls playback of local songs and streamed stations for a service. It owns one
 * AbsSafeMediaPlayer in mp, the current playlist or ShoutCastStation, and a status object kept in
 * a static field. Commands arrive through parseIntent, through public calls, or from system
 * broadcasts for headset, dock, voice command and phone calls. Song starts run through
 * playSongPosition and playSong, which rebuild the player, attach a data source and prepare it;
 * handlePrepared then seeks and starts it. Ordered work is posted to the MPDHandler, where message
 * 1000 holds the single pending start command. Status changes are published through
 * notifyStatusChanged, and the receivers registered in the constructor must be removed again by
 * shutdown.
 */
package com.pelvazo.common.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.UserSession;
import com.pelvazo.common.db.SQLUtils;
import com.pelvazo.common.intents.HeadsetPlugActionIntentFilter;
import com.pelvazo.common.intents.MPDModeChangedIntent;
import com.pelvazo.common.intents.MPDStatusChangedIntent;
import com.pelvazo.common.intents.MediaUnmountedIntentFilter;
import com.pelvazo.common.intents.MusicServiceCommandIntentFilter;
import com.pelvazo.common.intents.VoiceCommandStartedIntentFilter;
import com.pelvazo.common.media.MPDStatus.MODE;
import com.pelvazo.common.media.MPDStatus.STATUS;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongsPlayQueueInfo;
import com.pelvazo.common.radio.shoutcast.httpserver.ShoutCastEntity;
import com.pelvazo.common.radio.shoutcast.httpserver.ShoutCastHttpServer;
import com.pelvazo.common.receiver.ActiveCallReceiver;
import com.pelvazo.common.util.CarrierUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class MPDController {

	/**
	 * Milliseconds that handlePrepared sleeps on its calling thread before it checks the prepared
	 * player and starts it.
	 */
	private static final int PREPARE_DELAY = 200;

	private static final String TAG = "MPDController";
	/**
	 * Static, so every MPDController in the process shares it. playSong and restoreState replace
	 * the object and getMPDStatus recreates it when null, so a reference kept across those calls
	 * can go stale.
	 */
	private static MPDStatus mStatus = new MPDStatus();
	private MPDPreferences mPreferences;
	private AudioManager mAudioMgr;
	/**
	 * Null when a station or nothing is playing. setPlaylist moves the content listener and the
	 * shuffle and repeat flags onto whichever playlist is assigned.
	 */
	private AbstractSongPlaylist<?> mPlaylist;
	/**
	 * A new server is created on each station start, and the previous one is stopped first; stop()
	 * and playSong for a non-station song also stop it.
	 */
	private ShoutCastHttpServer mServer;
	private ShoutCastStation mCurStation;
	/**
	 * Acquired by playSong for streaming songs; released for non-streaming songs, on stop, on
	 * shutdown and when a playlist or station finishes.
	 */
	private WifiManager.WifiLock mWifiLock;
	private Context mContext;
	private DockEventReceiver mDockEventReceiver;
	private RequestAudioFocus mRequestAudioFocus;
	
	/**
	 * Replaced by a fresh instance in playSong and shutdown, so callbacks and handlePrepared must
	 * compare against the current field rather than assume their player is still in use.
	 */
	private AbsSafeMediaPlayer mp;
	private EqualizerData mEqualizerData;
	/**
	 * Set only in doHandlePrepared and cleared whenever the player is reset or released;
	 * getCurrentPosition, getDuration and the equalizer messages check it. It is volatile because
	 * player callbacks and handler messages read and write it.
	 */
	private volatile boolean mDataSourceAttached;
	
	private String mSoftwareVersion, mPlayerName;
	/**
	 * When false, the next skipForward skips its onSongEnding report once and sets it back to
	 * true; onCompletion clears it after it has already reported the ending itself.
	 */
	private boolean mCanScrobble = true;

	/**
	 * True while the fade-in thread started by onCallEnd raises the music volume; isResumingVolume
	 * exposes it.
	 */
	private volatile boolean mResumingVolume = false;

	/**
	 * Snapshot built by getCurrentState and consumed by restoreState. It is Serializable, so every
	 * field type must be serializable too, and serialVersionUID must change if the fields change
	 * incompatibly.
	 */
	public static class SaveState implements Serializable {
		private static final long serialVersionUID = 2L;
		public MPDStatus status;
		public AbstractSongPlaylist<?> playlist;
		public boolean pausedDuringCall = false;
		public int connAttempts = 0;
		public String incomingTitle;
		public ShoutCastStation curStation;
		/**
		 * Only filled for local songs; for anything else it stays 0 and restoreState resumes from
		 * the start.
		 */
		public long playbackPosition;
		public PlayerRepeatMode repeatFlag;
		public boolean shuffleFlag;
	}

	/**
	 * Forwards playlist content changes to the callback listener; setPlaylistListener and
	 * clearPlaylistListener attach and detach it.
	 */
	private AbstractPlaylist.Listener mPlayListListener = new AbstractPlaylist.Listener() {
		@Override
		public void onPlaylistContentChanged() {
			synchronized(mLisLock) {
				if (mListener != null) {
					mListener.onPlaylistChanged();
				}
			}
		}
	};

	/**
	 * Only one listener is held, set through setCallbackListener. Most calls reach it under
	 * mLisLock on whichever thread changed the state.
	 */
	public static interface MPDCallbackListener {
		public void onStatusChanged(MPDStatus status);
		public void onSongEnding(MPDStatus status);
		public void onHeadsetUnplugged();
		public void onPlaylistChanged();
		public void onAudioFocusChanged();
		public void onBroadcastPlayerState();
	}

	/**
	 * Milliseconds over which the volume is ramped back up after a call ends.
	 */
	private static final int FADE_IN_TIME = 2000;
	/**
	 * mPausedInitially is set by pausePlaybackInitially and consumed by the next playSong, which
	 * then starts paused. mPausedDuringCall marks playback interrupted by a call.
	 * mLastFMThreadTerminateFlag is set by togglePause and read through
	 * isLastFMThreadTerminateFlag.
	 */
	private boolean mPausedInitially, mPausedDuringCall = false, mLastFMThreadTerminateFlag = false;
	/**
	 * Completion of a station stream reconnects at most this many times within the reset window.
	 * Example: with three attempts already counted, a fourth completion inside a minute makes
	 * mConnAttempts 4 > 3, so the station ends with PLAYLIST_FINISHED.
	 */
	private static final int MAX_CONNECTION_ATTEMPTS = 3;
	/**
	 * Each reconnect decrements mConnAttempts again after this many milliseconds, so old attempts
	 * stop counting.
	 */
	private static final int CONNECTION_RESET_MS = 60 * 1000;
	/**
	 * Milliseconds a stream title change waits before being posted, and the offset added to the
	 * computed song start time.
	 */
	private static final long SHOUTCAST_SONG_DELAY = 15000L;
	
	private boolean mShuffleFlag = false;
	private PlayerRepeatMode mRepeatFlag = PlayerRepeatMode.NONE;
	
	/**
	 * mSCSongChangeCount counts stream title changes since the last station start;
	 * playShoutcastStation resets it.
	 */
	private int mConnAttempts = 0, mSCSongChangeCount = 0;
	/**
	 * Set by stop() while buffering; the next playSong or doHandlePrepared consumes it and skips
	 * that start once. The start methods reset it before starting new playback.
	 */
	private boolean mPlaybackCancelled = false;
	private String mIncomingTitle;
	/**
	 * Player position in milliseconds at which the current stream title is taken to begin; stop()
	 * resets it to 0.
	 */
	private long mLastSCSongStartTime;

	/**
	 * Reposts itself every 45 seconds from the constructor until shutdown removes it. It only asks
	 * the listener to broadcast player state when the current song has song_state_requested set,
	 * which updateSongInfo does.
	 */
	private final Runnable mSongStateWatcher = new Runnable() {
		public void run() {
			if (mStatus.getSong().song_state_requested) {
				synchronized (mLisLock) {
					if (mListener != null) {
						mListener.onBroadcastPlayerState();
					}
				}
			}
			handler.postDelayed(this, 45000L);
		}
	};
	
	// registered for media unmount broadcasts; no action is taken
	private final BroadcastReceiver mSdCardRemovedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Dispatches the controller's internal messages; codes not matched here go to MPDHandler's own
	 * handling.
	 */
	private final MPDHandler handler = new MPDHandler() {
		public void handleMessage(Message msg) {
			if (msg.what == MPDHandler.MSG_STATUS) { // status update
				mStatus.status = (STATUS) msg.obj;
				notifyStatusChanged();
			} else if (msg.what == 2) { // position update
				notifyStatusChanged();
			} else if (msg.what == 4) { // playlist loaded
				// A loaded playlist replaces the current one and, if it is not empty, plays from
				// its first position.
				setPlaylist((AbstractSongPlaylist<?>) msg.obj);
				if (mPlaylist.getSize() > 0) {
					mPlaylist.setPosition(0);
					playSongPosition(mPlaylist.getPosition());
				}
			} else if (msg.what == 1000) { // start command
				// A 1000 message carries either a Runnable, from startPlaying, or a Bundle of
				// playSong arguments, from the in-call deferral in playSong; scheduleStartCommand
				// builds both kinds.
				if (msg.obj instanceof Runnable) {
					((Runnable) msg.obj).run();
				} else {
					Bundle args = msg.getData();
					Song song = args.getParcelable(KEY_SONG);
					int pos = args.getInt(KEY_POS);
					boolean paused = args.getBoolean(KEY_PAUSED);
					boolean async = args.getBoolean(KEY_ASYNC);
					boolean isRetry = args.getBoolean(KEY_RETRY);
					playSong(song, pos, paused, isRetry, async);
				}
			} else if (msg.what == 5) { // equalizer enabled changed
				// Equalizer changes are only pushed to the player once a data source has been
				// prepared.
				if(mDataSourceAttached){
					mp.setEqualizerEnabled(mEqualizerData.isEnabled());
				}
			} else if (msg.what == 6) { // equalizer band changed
				if(mDataSourceAttached){
					mp.setEqualizerLevel(msg.arg1, mEqualizerData.getBandLevel(msg.arg1));
				}
			} else {
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Bundle keys shared by playSong, when it defers a start during a call, and by the 1000 branch
	 * of the handler, which reads them back.
	 */
	private static final String KEY_SONG = "song", KEY_POS = "pos", KEY_PAUSED = "paused", KEY_RETRY = "isRetry",
			KEY_ASYNC = "async";
	
	/**
	 * Playlist id that startPlaying treats as the recently added list instead of a stored
	 * playlist.
	 */
	public static int PLAYLIST_ID_RECENTLY_ADDED = -542546;

	public MPDController(Context ctx, MPDPreferences prefsReader, EqualizerDataStore equalizerStore, String playerName, String softwareVersion) {
		// The equalizer is validated on a throwaway player before the real one is created. If
		// validation fails, mEqualizerData stays null, and the player and every equalizer method
		// run without one. Receivers registered here must match the unregister calls in shutdown.
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.constructor");
		mContext = ctx;
		mPreferences = prefsReader;
		mPlayerName = playerName;
		mSoftwareVersion = softwareVersion;
		// Try to make sure equalizer won't break anything down the line

		// First, create a test EqualizerData object
		EqualizerData equalizerTestData = new EqualizerData(equalizerStore);

		// This executes validation on the test object
		AbsSafeMediaPlayer testPlayer = AbsSafeMediaPlayer.getNewInstance(equalizerTestData);

		// if validation passes, enable this equalizer data object in the app
		if(equalizerTestData.isValidated()) {
			mEqualizerData = equalizerTestData;
		}
		
		// clean up the unused AbsSafeMediaPlayer reference
		if(testPlayer!=null) {
			testPlayer.release();
		}

		// create real media player using equalizer data store, now that validation is complete
		mp = AbsSafeMediaPlayer.getNewInstance(mEqualizerData);
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mCallRec = new ActiveCallReceiver(ctx, mCallStartEndListener);
		mAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mWifiLock = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL,
				"PelvaZo");

		// Audio focus handling exists only on API 8 and above; below that mRequestAudioFocus stays
		// null and each use checks for null.
		if (AndroidUtils.getAPINumber() >= 8){
			mRequestAudioFocus = new RequestAudioFocus(mAudioMgr, this) {
				@Override
				protected void restartService() {
					// Sends the PLAY_PAUSE action as a service intent to the context's own class.
					Intent intent = new Intent(mContext, mContext.getClass());
					intent.setAction("pelvazo.intent.action.PLAY_PAUSE");
					mContext.startService(intent);
				}
				@Override
				protected void onFocusChanged() {
					// This callback reads mListener without taking mLisLock.
					if (mListener != null) {
						mListener.onAudioFocusChanged();
					}
				}
			};
		}
		
		mDockEventReceiver = new DockEventReceiver();
        // Of the dock events, only removal from a dock acts: it goes through the same path as a
        // headset unplug.
        mDockEventReceiver.addListener(new DockEventReceiver.DockEventListener() {
			@Override public void onDeskDockInserted() { }
			@Override public void onCarDockInserted() { }
			@Override public void onRemovedFromDock() {
				// pause if phone is removed from dock
				pauseIfPlayingFromHeadsetUnplug();
			}});
        mContext.registerReceiver(mDockEventReceiver, DockEventReceiver.createIntentFilter());

		mContext.registerReceiver(mHeadsetPluggedReceiver,  new HeadsetPlugActionIntentFilter());
		mContext.registerReceiver(mAndroidPlayerReceiver, new MusicServiceCommandIntentFilter());
		mContext.registerReceiver(mVoiceCommandReceiver, new VoiceCommandStartedIntentFilter());
		mContext.registerReceiver(mSdCardRemovedReceiver, new MediaUnmountedIntentFilter());
		// Starts the 45-second state watcher loop; shutdown removes it.
		handler.post(mSongStateWatcher);
	}


	public boolean isPausedDuringCall() {
		return mPausedDuringCall;
	}

	public boolean isFirstSCSong() {
		// True until a second title change arrives. Example: after the first title the count is 1,
		// so this is true; after the second it is 2, so it is false.
		return mSCSongChangeCount < 2;
	}

	public String getIncomingTitle() {
		return mIncomingTitle;
	}
	
	public void deleteFromQueue(int[] pSongs) {
		// A null array or no playlist is a no-op.
		if(mPlaylist==null || pSongs==null) {
			return;
		}

		// deleteFromPlaylist reports whether the playing song id was among the deleted ones;
		// nothing else changes playback.
		boolean playingDeleted = mPlaylist.deleteFromPlaylist(mContext, pSongs, mStatus.song_id);
		if(playingDeleted) {
			// Continues at the playlist's new position, keeping a paused song paused, only while
			// playing or paused; with no valid position (Integer.MAX_VALUE) or in any other status
			// it stops.
			if(mPlaylist.getPosition()!=Integer.MAX_VALUE && (mStatus.status==STATUS.PLAYING || mStatus.status==STATUS.PAUSED)) {
				playSongPosition(mPlaylist.getPosition(), mStatus.status != STATUS.PLAYING);
			} else {
				stop();
			}
		}
	}
	
	public void deleteFromQueueByPosition(int position) {
		if(mPlaylist != null) {
			// Works on link positions. The current link is read before removal so that a deleted
			// current song can be detected afterwards.
			int currentPosition = mPlaylist.getLinkPosition();
			mPlaylist.removeMediaByLinkPositions(new int[] { position });
			if(currentPosition == position) {
				// Unlike deleteFromQueue, a paused current song is stopped here rather than
				// reloaded paused.
				if(mPlaylist.getPosition()!=Integer.MAX_VALUE && mStatus.status==STATUS.PLAYING) {
					playSongPosition(mPlaylist.getPosition());
				} else {
					stop();
				}
			}
		}
	}

	public int getBufferingPercentage() {
		// Reports 100 while the player plays. Otherwise it returns the last buffering update,
		// which only station playback records through setupPlayerCallbacks(true).
		if (mp.isPlaying())
			return 100;

		return mStatus.buffering_progress;
	}

	/**
	 * Returns -1 without a player and 0 before a data source is prepared.
	 */
	public int getCurrentPosition() {
		if(mp==null) {
			return -1;
		}
		// ignore a player position past the known duration
		if(mDataSourceAttached && (mp.getCurrentPosition() <= mStatus.duration || mStatus.duration <= 0)) {
			return mp.getCurrentPosition();
		}
		return 0;
	}

	public SaveState getCurrentState() {
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.getCurrentState()");
		SaveState s = new SaveState();
		Log.d("Status before clone: " + this.mStatus);
		// The status is stored through clone(), while the playlist and station are stored as the
		// same objects the controller keeps using.
		s.status = mStatus.clone();
		Log.d("Status after clone: " + s.status);
		s.playlist = mPlaylist;
		s.pausedDuringCall = mPausedDuringCall;
		s.connAttempts = mConnAttempts;
		s.incomingTitle = mIncomingTitle;
		s.curStation = mCurStation;
		// Only local songs record a resume offset.
		if(Song.isLocal(mStatus.song_type)) {
			s.playbackPosition = this.getCurrentPosition();
		}
		s.repeatFlag = mRepeatFlag;
		s.shuffleFlag = mShuffleFlag;
		return s;
	}

	public int getDuration() {
		// Returns 0 unless a prepared player is playing, paused or stopped. Exceptions from the
		// player are logged and also give 0.
		if (mp != null && mDataSourceAttached) {
			try {
				if (this.mp.isPlaying()
						|| mStatus.status == STATUS.PAUSED
						|| mStatus.status == STATUS.STOPPED) {
					return this.mp.getDuration();
				}
			} catch (Exception e) {
				Log.e("getDuration " + mStatus);
			}
		}
		return 0;
	}

	public MPDStatus getMPDStatus() {
		// Refreshes the shared status in place before returning it. notifyStatusChanged calls this
		// too; the SD_ERROR branch sets STOPPED before notifying, so the nested call does not take
		// that branch again.
		if(mStatus==null) {
			mStatus = new MPDStatus();
		}
		if (mStatus.status == STATUS.SD_ERROR && AndroidUtils.hasStorage(false)) {
			mStatus.status = STATUS.STOPPED;
			notifyStatusChanged();
		}
		// Position and stream timing are frozen while a call is active.
		if(!AndroidUtils.isInCall(mContext)) {
			mStatus.position = this.getCurrentPosition();
			mStatus.sc_lastSCSongStartTime = mLastSCSongStartTime; 
			mStatus.sc_isFirstSCSongOfStream = this.isFirstSCSong();
		}
		// Playlist id and position are copied on every read, so they follow the current playlist.
		if(mPlaylist!=null) {
			mStatus.playlist_id = mPlaylist.getId();
			mStatus.playlist_position = mPlaylist.getPosition();
		}
		return mStatus;
	}

	public int getVolume() {
		return mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	};

	public boolean isStatusPersistable() {
		// Persistable means a paused local song, or a station that is stopped or failed to
		// communicate.
		return (mStatus.mode == MODE.LOCAL && mStatus.status == STATUS.PAUSED)
				|| (mStatus.mode == MODE.SHOUTCAST && (mStatus.status == STATUS.STOPPED || mStatus.status == STATUS.COMMUNICATIONS_ERROR));
	}
	
	public boolean isPlaying() {
		return mp.isPlaying();
	}

	public boolean isStatusStoppable() {
		// A call-paused controller is never stoppable, whatever its mode. Local mode allows idle
		// and error states, while SHOUTCAST mode allows only stopped or error states.
		if (mPausedDuringCall) {
			return false;
		} else if (mStatus.mode == MODE.IDLE) {
			return true;
		} else if (mStatus.mode == MODE.LOCAL) {
			switch (mStatus.status) {
			case PAUSED:
			case STOPPED:
			case SD_ERROR:
			case COMMUNICATIONS_ERROR:
			case NO_PLAYABLE_FILES:
			case UNSUPPORTED_CODEC:
				return true;
			}
		} else if (mStatus.mode == MODE.SHOUTCAST) {
			switch (mStatus.status) {
			case STOPPED:
			case COMMUNICATIONS_ERROR:
			case UNSUPPORTED_CODEC:
				return true;
			}
		}
		return false;
	};

	public void skipForward(boolean force) {
		Log.v("MPD - skipForward() called");
		// Reports the ending song before moving, unless onCompletion has already reported it and
		// cleared mCanScrobble.
		if(mCanScrobble) {
			synchronized (mLisLock) {
				if (mListener != null) {
					mListener.onSongEnding(getMPDStatus());
				}
			}
		} else {
			mCanScrobble = true;
		}
		
		// Only playlists advance; with a station set, only the ending report happens. force comes
		// through as true from user skips and false from song completion.
		if (mCurStation == null && mPlaylist != null) {
			this.mPlaylist.moveToNextPosition(force);
			if (this.mPlaylist.getPosition() != Integer.MAX_VALUE) {
				playSongPosition(this.mPlaylist.getPosition());
			} else {
				// The pending start is removed so that a deferred start cannot restart playback
				// after the list ended.
				unscheduleStartCommand();
				mp.stop();
				mStatus.status = STATUS.PLAYLIST_FINISHED;
				notifyStatusChanged();
				// Publishes PLAYLIST_FINISHED and then STOPPED, leaving the position on the last
				// item, so a later play from STOPPED resumes the list there.
				mPlaylist.moveToPosition(mPlaylist.getSize()-1);
				mStatus.status = STATUS.STOPPED;
				notifyStatusChanged();
			}
		}
	}
	
	public AbstractSongPlaylist<?> getPlaylist() {
		return mPlaylist;
	}

	public void parseIntent(Intent intent, int startId) {
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.parseIntent()");
		// A null intent or action does nothing and publishes nothing.
		if (intent != null && intent.getAction() != null) {
			final String action = intent.getAction();

			// Besides the fixed action strings, actions of the form package name plus ".event.X"
			// are accepted.
			final String acitonPrefix = mContext.getPackageName();

			Log.e("Starting PelvaZoMPD, action: " + intent.getAction());

			// Returns early, so no status is published for it.
			if ("pelvazo.intent.action.BROADCAST_STATUS".equals(action)) {
				// nothing to do for a status request
				return;
			} else if ("pelvazo.intent.action.HEADSET_SINGLE_CLICK".equals(action)) {
				if ((STATUS.PAUSED == mStatus.status)
						|| (STATUS.PLAYING == mStatus.status)) {
					this.togglePause();
				} else if (STATUS.STOPPED == mStatus.status) {
					// A stopped player starts startPlaying with zero artist, album and playlist
					// ids and random set: the same ids restoreState uses for its shuffle of all
					// songs.
					this.startPlaying(0, 0, 0, true, null, 0, 0);
				} else {
					Log.d("Action ignored: status = " + mStatus.status);
				}
			} else if ("pelvazo.intent.action.HEADSET_DOUBLE_CLICK".equals(action)) {
				if ((STATUS.PAUSED == mStatus.status)
						|| (STATUS.PLAYING == mStatus.status)) {
					this.skipForward(true);
				} else if (STATUS.STOPPED == mStatus.status) {
					this.startPlaying(0, 0, 0, true, null, 0, 0);
				} else {
					Log.d("Action ignored: status = " + mStatus.status);
				}
			} else if ("pelvazo.intent.action.PLAY_PAUSE".equals(action)
					|| "pelvazo.intent.action.HEADSET_PLAY_PAUSE".equals(action)) {
				if ((STATUS.PAUSED == mStatus.status)
						|| (STATUS.PLAYING == mStatus.status)) {
					this.togglePause();
				} else if ((MODE.SHOUTCAST == mStatus.mode)
						&& (STATUS.STOPPED == mStatus.status)
						&& mCurStation != null) {
					playShoutcastStation(mCurStation);
				} else {
					Log.d("Action Ignored: mode = " + mStatus.mode
							+ "  status = " + mStatus.status);
				}

			} else if ("pelvazo.intent.action.SKIP_NEXT".equals(action)
					|| (acitonPrefix + ".event.NEXT").equals(action)
					|| "pelvazo.intent.action.HEADSET_SKIP_NEXT".equals(action)) {
				if ((STATUS.PAUSED == mStatus.status)
						|| (STATUS.PLAYING == mStatus.status)) {
					this.skipForward(true);
				} else if (STATUS.STOPPED == mStatus.status) {
					this.startPlaying(0, 0, 0, true, null, 0, 0);
				} else {
					Log.d("Action ignored: status = " + mStatus.status);
				}
			} else if ("pelvazo.intent.action.SKIP_PREV".equals(action)
					|| (acitonPrefix + ".event.PREVIOUS").equals(action)
					|| "pelvazo.intent.action.HEADSET_SKIP_PREV".equals(action)) {
				if ((STATUS.PAUSED == mStatus.status)
						|| (STATUS.PLAYING == mStatus.status)) {
					this.prevSong();
				} else if (STATUS.STOPPED == mStatus.status) {
					this.startPlaying(0, 0, 0, true, null, 0, 0);
				} else {
					Log.d("Action ignored: status = " + mStatus.status);
				}
			} else if ("pelvazo.intent.action.SKIP_SECONDS".equals(action)) {
				// seek_len is in seconds and is used as an absolute position: 30 seeks to 30000
				// ms. It only acts while really playing and for values above 0.
				final long len = intent.getLongExtra("seek_len",
						0);
				if ((STATUS.PLAYING == mStatus.status) && (0 < len)
						&& mp.isPlaying()) {
					mp.seekTo((int)len * 1000);
				} else {
					Log.d("Action ignored: status = " + mStatus.status
							+ "   len = " + len);
				}
			} else if ((acitonPrefix + ".event.SKIP").equals(action)) {
				// Same as SKIP_SECONDS, but it reads the skipLen extra.
				final long len = intent
						.getLongExtra("com.pelvazo.lyricplayer.android.extra.skipLen", 0);
				if ((STATUS.PLAYING == mStatus.status) && (0 < len)
						&& mp.isPlaying()) {
					mp.seekTo((int)len * 1000);
				} else {
					Log.d("Action ignored: status = " + mStatus.status
							+ "   len = " + len);
				}
			} else if ("pelvazo.intent.action.STOP".equals(action)
					|| (acitonPrefix + ".event.STOP").equals(action)
					|| "pelvazo.intent.action.HEADSET_STOP".equals(action)) {
				if ((STATUS.PAUSED == mStatus.status)
						|| (STATUS.PLAYING == mStatus.status)
						|| (STATUS.BUFFERING == mStatus.status)) {
					stop();
				} else {
					Log.d("Action ignored: status = " + mStatus.status);
				}
			} else if ("pelvazo.intent.action.PARTY_SHUFFLE".equals(action)) {

				startPlaying(0, 0, 0, true, null, 0, 0);

			} else if ("pelvazo.intent.action.PAUSE_IF_PLAYING".equals(action)) {

				pauseIfPlaying();

			} else if ((acitonPrefix + ".event.PLAY").equals(action)
					|| "android.intent.action.VIEW".equals(action)
					|| "android.intent.action.VIEW".equals(action)) {
				// Opens songs named by the intent and replaces the queue, in any of the four
				// listed states.
				if (STATUS.PAUSED == mStatus.status
						|| mStatus.status == STATUS.PLAYING
						|| mStatus.status == STATUS.BUFFERING
						|| mStatus.status == STATUS.STOPPED) {
					// The value is passed unscaled as the start offset that doHandlePrepared seeks
					// to.
					final int seekTo = intent.getIntExtra(
							"com.pelvazo.lyricplayer.android.extra.skipLen", 0);
					List<Song> songs = MediaStoreUtils.createLocalSongsFromIntent(mContext,
							intent);
					// No songs found returns before the status is published.
					if (songs == null || songs.size() == 0) {
						Log.w("No songs found for URI "
								+ intent.getDataString());
						return;
					}
					Song[] toPlay = new Song[songs.size()];
					songs.toArray(toPlay);
					startPlayingSongs(toPlay, 0, seekTo);
				}
			} else if ((acitonPrefix + ".event.PLAY_PAUSE").equals(action)) {
				// In SHOUTCAST mode play/pause stops the station or restarts the current one
				// rather than pausing it.
				if (MODE.SHOUTCAST == mStatus.mode) {
					if (STATUS.PLAYING == mStatus.status) {
						stop();
					} else {
						startPlayingShoutCast(getCurrentShoutcastStation());
					}
				} else if ((STATUS.PAUSED == mStatus.status)
						|| (STATUS.PLAYING == mStatus.status)) {
					this.togglePause();
				} else if (STATUS.STOPPED == mStatus.status) {
					this.startPlaying(0, 0, 0, true, null, 0, 0);
				}
			} else {
				Log.d("Action unidentified so it was ignored");
			}
			// Every handled or unrecognized action ends with a status publish.
			notifyStatusChanged();
		}
	}

	public void startPlayingSongs(String[] paths, int pos) {
		// Paths are resolved to media store ids; a path whose song is not found leaves a null slot
		// in the array passed on.
		Song[] toPlay = new Song[paths.length];
		for (int i = 0; i < paths.length; i++) {
			int id = MediaStoreUtils.getSongIdFromPath(this.mContext, paths[i]);
			try {
				toPlay[i] = new Song(mContext, id);
			} catch (Song.SongNotFoundException e) {
				Log.d("Song Not Found at Path " + paths[i]);
				e.printStackTrace();
			}
		}
		startPlayingSongs(toPlay, pos);
	}

	private void pauseIfPlayingFromHeadsetUnplug() {
		// Pausing depends on the preference, but the listener hears about the unplug either way.
		if(mPreferences.needPauseOnHeadsetUnplug()) {
			pauseIfPlaying();
		}
		if (mListener != null) {
			mListener.onHeadsetUnplugged();
		}
	}
	
	public void pauseIfPlaying() {
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.pauseIfPlaying()");

		Log.d("SlotRadio", "MediaPlaybackController pauseIfPlaying");
        // Songs flagged TYPE_ONE_TIME_URL or TYPE_MUSIC_REMOTE are reset and marked STOPPED
        // instead of PAUSED, so resuming them needs a full reload.
        if ((mStatus.song_type & Song.TYPE_ONE_TIME_URL) != 0) {
            try {
                mp.reset();
            } catch (Exception e) { }
            mDataSourceAttached = false;
            mStatus.status = STATUS.STOPPED;
            notifyStatusChanged();
        }
        else if ((mStatus.song_type & Song.TYPE_MUSIC_REMOTE) != 0) {
            try {
            	mp.reset();
            } catch (Exception e) { }
            mDataSourceAttached = false;
            mStatus.status = STATUS.STOPPED;
            notifyStatusChanged();
        }
		else if (mp.isPlaying() || STATUS.PLAYING == mStatus.status) {
			mStatus.status = STATUS.PAUSED;
			mp.pause();
			notifyStatusChanged();
		}
	}

	public void playShoutcastStation(ShoutCastStation station) {
		playShoutcastStation(station, false);
	}

	public void playShoutcastStation(ShoutCastStation station, boolean paused) {
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.playShoutcastStation()");
		// Resets the title counter so isFirstSCSong holds again for the new stream.
		mSCSongChangeCount = 0;

		pauseIfPlaying();

		// During a call the start is skipped, not deferred, unless the CarrierUtils check passes.
		if(AndroidUtils.isInCall(mContext) && !CarrierUtils.isOnVerizon(mContext)) {
			Log.v("PelvaZo", "MPD - playShoutcastStation() during call - skipped");
		} else {
			if (mServer != null) {
				mServer.stop();
			}
			Log.d("Inside playShoutcastStation starting up http server");
			// The new server reports title changes and errors to mStreamChanged, and its port is
			// handed to PlayShoutcastThread.
			mServer = new ShoutCastHttpServer(mStreamChanged);

			if (mStatus.mode == MODE.LOCAL && mp.isPlaying()) {
				this.togglePause();
			}
			mCurStation = station;
			// A paused start keeps the previous status fields and only marks STOPPED; an active
			// start clears them and shows BUFFERING.
			if (paused) {
				mStatus.status = STATUS.STOPPED;
			} else {
				mStatus.clear();
				mStatus.status = STATUS.BUFFERING;
			}
			mStatus.radio_station_name = station.name;
			mStatus.stream_url = station.stream_url;
			mStatus.song_type = 18;
			setMode(MODE.SHOUTCAST);
			notifyStatusChanged();
			if (!paused) {
				(new PlayShoutcastThread(this, station, mServer.getPort())).start();
			}
		}
	}
	
	public void playSong(Song song, int pos) {
		playSong(song, pos, false, false, true);
	}

	public void playSong(Song song, int pos, boolean paused) {
		playSong(song, pos, paused, false, true);
	}

	private void requestAudioFocusAndRegisterForHeadsetButtonBroadcasts() {
		// Skipped during a call unless the CarrierUtils check passes.
		if( (AndroidUtils.isInCall(mContext) && !CarrierUtils.isOnVerizon(mContext)) ) {
			Log.v("PelvaZo", "MPD - requestAudioFocusAndRegisterForHeadsetButtonBroadcasts() during call - skipped");
		} else {
			/*
			 * Request audio focus for playback.
			 */
			if (mRequestAudioFocus != null) { // null below API 8
				mRequestAudioFocus.requestAudioFocus();
			}
		}
	}

	/**
	 * Starts playback of the given song at the given position. During a call
	 * the start is rescheduled instead.
	 */
	public synchronized void playSong(final Song song, final int pos,
			final boolean paused, final boolean isRetry, final boolean async) {
		
		// Synchronized with the identity check in handlePrepared. The steps are: defer during a
		// call, honour a cancel flag, replace the status and player, attach the source, choose the
		// mode, then prepare. Errors are retried once through isRetry.
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.playSong()");
		
		// The initial-pause flag is consumed by the first playSong after pausePlaybackInitially,
		// whatever its arguments.
		boolean isPaused = mPausedInitially | paused;
		if(mPausedInitially) {
			mPausedInitially = false;
		}
		// Deferred starts return through message 1000 after one second and call playSong again.
		// That repeats every second until the call ends, while the status already shows the song
		// at position 0.
		if(AndroidUtils.isInCall(mContext) && !CarrierUtils.isOnVerizon(mContext)) {
			// if we're on a call, delay the play start
			Bundle b = new Bundle();
			b.putParcelable(KEY_SONG, song);
			b.putInt(KEY_POS, pos);
			b.putBoolean(KEY_PAUSED, paused);
			b.putBoolean(KEY_RETRY, isRetry);
			b.putBoolean(KEY_ASYNC, async);
			scheduleStartCommand(b, null, 1000L);
			mStatus.position = 0L;
			updateSongInfo(song);
			Log.v("PelvaZo", "MPD - playSong() during call - play scheduled in 1000ms");
		} else {
			try {
				Log.v(new StringBuilder().append("PelvaZoMPD trying to play: ")
						.append(song.path).append(",\n ").append(pos).append(", ")
						.append(isPaused ? ""
								: " not").append(" paused").toString());
				if (!isPaused) {
					UserSession.incOptionCnt(mContext, "play_cnt");
				}
				
				// set when stop() was called while buffering
				if(mPlaybackCancelled) {
					Log.d("PelvaZo", "MPD - cancelling plaback in playSong() because cancel flag set");
					mPlaybackCancelled = false;
				} else {
					// A fresh status built from the song replaces the shared one. The playlist id
					// is copied only when positive.
					mStatus = new MPDStatus(song);
					mStatus.position = pos;
					if(mPlaylist != null) {
						mStatus.playlist_position = mPlaylist.getPosition();
						if(mPlaylist.getId()>0) {
							mStatus.playlist_id = mPlaylist.getId();
						}
					}
	
					// The station server is only stopped when the new song is not a station
					// stream.
					if(mServer != null && !song.isShoutCast()) {
						mServer.stop();
					}
					if (mp.isPlaying()) {
						mp.stop();
					}
	
					// The player is always released and a new one created for each song, so a
					// prepared callback from the old player is ignored by handlePrepared.
					mp.release();
					mDataSourceAttached = false;
					mp = AbsSafeMediaPlayer.getNewInstance(mEqualizerData);
					// Audio focus is requested only for a start that is not paused.
					if (mStatus.status != STATUS.PAUSED && !paused) {
						requestAudioFocusAndRegisterForHeadsetButtonBroadcasts();
					}
	
					if (song.path.startsWith("content://")) {
						mp.setDataSource(mContext, Uri.parse(song.path));
					} else {
						mp.setDataSource(song.path);
					}
	
					if (song.isStreaming() && !mWifiLock.isHeld()) {
						mWifiLock.acquire();
					} else if (!song.isStreaming() && mWifiLock.isHeld()) {
						mWifiLock.release();
					}
					// Station songs start as BUFFERING without database use. Local songs are
					// marked PLAYING or PAUSED before preparation finishes.
					if (song.isShoutCast()) {
						setMode(MODE.SHOUTCAST);
						mStatus.status = STATUS.BUFFERING;
						mStatus.useDB = false;
						if (mCurStation != null) {
							mStatus.radio_station_name = mCurStation.name;
							mStatus.stream_url = mCurStation.stream_url;
						}
					} else {
						setMode(MODE.LOCAL);
						mStatus.status = isPaused ? STATUS.PAUSED : STATUS.PLAYING;
					}
					setupPlayerCallbacks(song.isShoutCast());
					// The async path prepares in the background and continues in onPrepared. The
					// sync path, used by restoreSong, blocks in prepare() and calls handlePrepared
					// directly.
					if (async) {
						mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								handlePrepared(pos, isPaused, mp);
							};
						});
						mp.prepareAsync();
					} else {
						mp.setOnPreparedListener(null);
						mp.prepare();
						handlePrepared(pos, isPaused, mp);
					}
				}
			} catch (IOException e) {
				// A load failure becomes SD_ERROR when a local song meets unmounted storage, and
				// COMMUNICATIONS_ERROR otherwise; postResetStatus clears it after 4 seconds unless
				// something else changed the status first.
				Log.e(TAG, "while loading song.", e);
				mp.reset();
				mDataSourceAttached = false;
	
				STATUS status = STATUS.COMMUNICATIONS_ERROR;
				if (mStatus.isLocal()) {
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)
							&& !Environment.getExternalStorageState()
									.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
						status = STATUS.SD_ERROR;
					}
				}
	
				// Provide user feedback and then automatically reset status in
				// 4 seconds
				mStatus.status = status;
				notifyStatusChanged();
				postResetStatus(status);
			} catch (IllegalStateException e) {
				Log.e(TAG, "while loading song.", e);
				// An illegal-state failure is retried once at once, with the completion listener
				// removed from the current player first.
				if (!isRetry) {
					mp.setOnCompletionListener(null);
					playSong(song, pos, isPaused, true, async);
				}
			} catch (Exception e) { // in a catch-all here
				Log.e(TAG, "while loading song.", e);
				// Any other failure is retried once, 500 ms later, on the handler.
				if (!isRetry) {
					final boolean tAsync = async;
					handler.postDelayed(new Runnable() {
						public void run() {
							playSong(song, pos, isPaused, true, tAsync);
						};
					}, 500);
				}
			}
		}
	}

	private void setupPlayerCallbacks(boolean setBufferingCallback) {
		// Buffering progress is only tracked for station streams.
		if(setBufferingCallback) {
			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				public void onBufferingUpdate(MediaPlayer mediaplayer, int progress) {
					mStatus.buffering_progress = progress;
				}
			});
		}
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp_incoming, int what, int extra) {
				// Resets the field mp, not the callback argument.
				mp.reset();
				mDataSourceAttached = false;
				boolean result = true;
				// A local song with unmounted storage always ends as SD_ERROR and returns true.
				if (mStatus.isLocal() && !Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED) &&
						!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED_READ_ONLY)) {
					
					Log.e("External storage state: " + Environment.getExternalStorageState());
					mStatus.status = STATUS.SD_ERROR;
					notifyStatusChanged();
				} else {
					// An unknown error while playing a local playlist drops the current song and
					// plays the next one, keeping a non-playing state paused. When nothing is
					// left, the queue is cleared and the status shows UNSUPPORTED_CODEC for extra
					// -4 or NO_PLAYABLE_FILES otherwise, then it is cleared after 2 seconds.
					if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && mCurStation == null
							&& mPlaylist != null) {
						mp.setOnErrorListener(null);
						final Song problemSong = mPlaylist.getCurrentSong(mContext);
						if(problemSong!=null) {
							mPlaylist.deleteFromPlaylist(mContext, new int[] { problemSong.song_id }, problemSong.song_id); 
						}
						
						if (mPlaylist.getPosition() != Integer.MAX_VALUE) {
							// Sometimes we can't play this song, so just go to next
							if (problemSong == null) {
								// When the current song could not be loaded, its slot is removed
								// by position instead of by id.
								mPlaylist.removeMedia(mPlaylist.getPosition());
							}
							if (mPlaylist.getPosition() != Integer.MAX_VALUE) {
								playSongPosition(mPlaylist.getPosition(), 0, mStatus.status != STATUS.PLAYING);
							} else {
								setPlaylist(null);
								mCurStation = null;
								mStatus.clear();
								if (extra == -4) {
									mStatus.status = STATUS.UNSUPPORTED_CODEC;
								} else {
									mStatus.status = STATUS.NO_PLAYABLE_FILES;
								}
								notifyStatusChanged();
								handler.postDelayed(new Runnable() {
									public void run() {
										mStatus.clear();
										notifyStatusChanged();
									}
								}, 2000L);
							}
						}
					} else if(what == -38) {
						// -38 errors are reported as handled
					} else {
						// Returning false leaves the error unhandled, and by the MediaPlayer
						// contract the completion listener is then called.
						result = false;
					}
				}
				return result;
			}
		});

		// Reports the ending with the position forced to the duration. With storage mounted it
		// then publishes SONG_FINISHED, tries to scrobble, and either advances the playlist,
		// reconnects the station or finishes.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Log.d("MPD - MediaPlayer finished");
				boolean canScrobble = true;
				synchronized (mLisLock) {
					if (mListener != null) {
						/* Force position to the duration for song scrobbling*/
						MPDStatus scrobbleStatus = mStatus.clone();
						scrobbleStatus.position = scrobbleStatus.duration;
						mListener.onSongEnding(scrobbleStatus);
						// don't scrobble again
						canScrobble = false;
					}
				}
				
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)
						|| Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED_READ_ONLY)) {
					mStatus.status = STATUS.SONG_FINISHED;
					notifyStatusChanged();
					tryScrobble(mStatus.clone());
	
					if (mPlaylist != null) {
						// onSongEnding was already called above, so skipForward is told to skip
						// its own report.
						if(!canScrobble) {
							// so we don't get another scrobble in skipForward
							mCanScrobble = false;
						}
						skipForward(false);
					} else if (mCurStation != null) {
						// Each reconnect adds an attempt and schedules its removal after
						// CONNECTION_RESET_MS.
						mConnAttempts++;
						if (mConnAttempts > MAX_CONNECTION_ATTEMPTS) {
							mContext.sendBroadcast(new Intent(
									"pelvazo.intent.action.PLAYLIST_FINISHED"));
							mStatus.status = STATUS.PLAYLIST_FINISHED;
							notifyStatusChanged();
							if (mWifiLock.isHeld()) {
								mWifiLock.release();
							}
						} else {
							playShoutcastStation(mCurStation);
							handler.postDelayed(new Runnable() {
								public void run() {
									mConnAttempts--;
								}
							}, CONNECTION_RESET_MS);
						}
					} else { // Playlist Complete
						// With neither a playlist nor a station, playback is over: the finished
						// broadcast is sent and the Wi-Fi lock released.
						mContext.sendBroadcast(new Intent(
								"pelvazo.intent.action.PLAYLIST_FINISHED"));
						mStatus.status = STATUS.PLAYLIST_FINISHED;
						notifyStatusChanged();
						if (mWifiLock.isHeld()) {
							mWifiLock.release();
						}
					}
				} else {
					Log.e("External storage state: " + Environment.getExternalStorageState());
					// Unmounted storage clears the status and shows SD_ERROR instead of advancing.
					mStatus.clear();
					mStatus.status = STATUS.SD_ERROR;
					notifyStatusChanged();
				}
			}
		});
	}

	public void playOnPositionInCurrentQueue(int position) {
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.playSongPosition()");
		if (mPlaylist == null) {
			mStatus.clear();
			notifyStatusChanged();
		} else {
			// The given position is mapped through the playlist's getPosition(int) before playing.
			this.playSongPosition(mPlaylist.getPosition(position));
		}
	}

	@Deprecated
	public void playSongPosition(int mNextPos) {
		// Plays from the start, not paused.
		playSongPosition(mNextPos, 0, false);
	}

	public void playSongPosition(int mNextPos, boolean paused) {
		playSongPosition(mNextPos, 0, paused);
	}

	public void playSongPosition(int mNextPos, int offset) {
		playSongPosition(mNextPos, offset, false);
	}

	public void playSongPosition(int mNextPos, int offset, boolean paused) {
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.playSongPosition()");
		// Without a playlist the status is cleared; with one, the playlist is moved only when the
		// position differs.
		if (mPlaylist == null) {
			mStatus.clear();
			notifyStatusChanged();
		} else {
			Log.v("MPD - playingSongPosition(" + mNextPos + ")");
			if (mPlaylist.getPosition() != mNextPos) {
				mPlaylist.moveToPosition(mNextPos);
			}
			Song s = mPlaylist.getSongAtPosition(mContext, mNextPos);
			// A missing song at that position is shown as SD_ERROR.
			if (s == null) {
				mStatus.clear();
				mStatus.status = STATUS.SD_ERROR;
				notifyStatusChanged();
			} else {
				// re-resolve media store content URIs to a Song by id
				if (s.path != null && s.path.startsWith("content://media")
						&& s.path.indexOf("audio/media/") > 0) {
					int pos = s.path.lastIndexOf('/');
					String id = s.path.substring(pos + 1);
					try {
						s = new Song(mContext, Integer.parseInt(id));
					} catch (Exception ex) {
						Log.e("Unable to get Song object", ex);
					}
				}
				// A zero offset also clears the song's own start_offset, so it starts from the
				// beginning.
				if (offset == 0) {
					s.start_offset = 0;
				}
				playSong(s, offset, paused);
			}
		}
	}

	public void prevSong() {
		Log.v("MPD - prevSong() called");
		if (mCurStation == null && mPlaylist != null) {
			try {
				// Within the first 3 seconds it moves to the previous song; later it restarts the
				// current one. Example: 2500 ms goes back, 5000 ms seeks to 0. With no previous
				// position it stops.
				if (getCurrentPosition() < 3000) {
					mPlaylist.moveToPrevPosition(true);
					if (mPlaylist.getPosition() != Integer.MAX_VALUE) {
						this.playSongPosition(mPlaylist.getPosition());
					} else {
						stop();
					}
				} else {
					mp.seekTo(0);
				}
			} catch (Exception e) {
				Log.e("Exception going back", e);
			}
		}
	}

	public ShoutCastStation getCurrentShoutcastStation() {
		return mCurStation;
	}

	public void restoreState(SaveState state) {
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.restoreState()");
		// A null state skips the copying but still runs the checks below on the current status.
		if (state != null) {
			if(state.status!=null) {
				this.mStatus = state.status;
			} else {
				Log.wtf("MPDController.restoreState status is null?");
			}
			if(state.repeatFlag!=null) {
				this.mRepeatFlag = state.repeatFlag;
			} else {
				Log.wtf("MPDController.restoreState repeatFlag is null?");
			}
			this.mShuffleFlag = state.shuffleFlag;
			// setPlaylist also reapplies the restored repeat and shuffle flags to the restored
			// playlist.
			this.setPlaylist(state.playlist);
			this.mPausedDuringCall = state.pausedDuringCall;
			this.mConnAttempts = state.connAttempts;
			this.mIncomingTitle = state.incomingTitle;
			this.mCurStation = state.curStation;
		}

		// The check runs before the reload below, so a restored song is reloaded paused rather
		// than started.
		if (this.mStatus.status == STATUS.PLAYING) {
			// failure during status could have happened after playing but
			// before pausing,
			// set to pause for safety.
			mStatus.status = STATUS.PAUSED;
		}

		if (state != null) {
			// An active station is restarted paused, which only marks it STOPPED without
			// connecting.
			if (MODE.SHOUTCAST == mStatus.mode && mStatus.isStatusActive()) {
				playShoutcastStation(state.curStation, true); // paused
			} else if (mStatus.status == STATUS.PAUSED || mStatus.status == STATUS.PLAYING) {
				// restoreSong prepares synchronously and seeks to the saved offset.
				restoreSong(state.playbackPosition, mStatus.status == STATUS.PAUSED);
			}
		}
		setPlaylistListener();
		// With no song and no station, the whole song list is shuffled and loaded paused, provided
		// storage is present and has songs.
		if (mStatus.mode != MODE.SHOUTCAST && mStatus.getSong().isEmpty()) {
			if(!AndroidUtils.hasStorage(false)) {
				Log.d("MPDController::restoreState: no sdcard");
			} else {
				Cursor c = null;
				Integer[] songIds = null;
				try {
					c = MediaCursorFetcher.getSongIDs(mContext, 0, 0, 0, null, false);
					// The cursor is closed in finally even if reading the ids fails.
					songIds = SQLUtils.getAllIdsInteger(c);
				} finally {
					if(c!=null) {
						c.close();
					}
				}
				if (songIds == null || songIds.length == 0) {
					Log.d("MPDController::restoreState: no music");
				} else {
					Log.d("MPDController::restoreState: surprise user with shuffle, song.cnt=" + songIds.length);
					SongIdPlaylist pl = new SongIdPlaylist();
					pl.addMedia(songIds);
					this.mCurStation = null;
					setPlaylist(pl);
					setShuffleFlag(true);
					playSongPosition(0, 0, true);
				}
			}
		}
	}
	
	public void setPlaylistListener() {
		if(mPlaylist!=null) {
			mPlaylist.setListener(mPlayListListener);
		}
	}
	
	public void clearPlaylistListener() {
		if(mPlaylist!=null) {
			mPlaylist.setListener(null);
		}
	}

	public void seek(int milis) {
		// Seeks the current player directly, without checking for a prepared source, then asks the
		// listener to broadcast player state.
		mp.seekTo(milis);
		synchronized (mLisLock) {
			if (mListener != null) {
				mListener.onBroadcastPlayerState();
			}
		}
	}

	public void setVolume(int volume) {
		mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	public void shutdown() {
		// Unregisters the five receivers registered in the constructor; unregisterReceiver throws
		// for a receiver that is not registered, so this must run only once per construction.
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.shutdown()");
		mContext.unregisterReceiver(mAndroidPlayerReceiver);
		mContext.unregisterReceiver(mHeadsetPluggedReceiver);
		mContext.unregisterReceiver(mVoiceCommandReceiver);
		mContext.unregisterReceiver(mSdCardRemovedReceiver);
		mContext.unregisterReceiver(mDockEventReceiver);
		if (mRequestAudioFocus != null) {
			mRequestAudioFocus.unbind();
		}
		mCallRec.close();
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}

		// Pending title posts and the state watcher are removed so that neither fires after
		// shutdown.
		handler.removeCallbacks(mPostTitleChange);
		handler.removeCallbacks(mSongStateWatcher);

		notifyStatusChanged();
		// Removes the sticky state broadcast named after the package.
		mContext.removeStickyBroadcast(new Intent(mContext.getPackageName()
				+ ".event.STATE"));
		if (mp.isPlaying()) {
			mp.stop();
		}
		mp.release();
		mDataSourceAttached = false;
		// A fresh player is left in mp so that later calls still have an object.
		mp = AbsSafeMediaPlayer.getNewInstance(mEqualizerData);
	}

	private void tryScrobble(MPDStatus s) {
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.tryScrobble()");
		// Scrobbling starts only when the auto-scrobble preference is on, using the stored login
		// and password.
		if (mPreferences.getLastFMAutoScrobble()) {
			String user = mPreferences.getLastFMUserLogin();
			String pass = mPreferences.getLastFMUserPass();
			(new TryScrobbleThread(this, pass, user)).start();
		} else {
			Log.d("Scrobbling not enabled.");
		}
	}


	/**
	 * Move backwards in the current playlist
	 */
	public void skipBack() {
		// Posted so that prevSong runs on the handler after any earlier posted work.
		handler.post(new Runnable() {
			public void run() {
				prevSong();
			}
		});
	}

	public boolean startPlaying(final int artist_id, final int album_id, final int playlist,
			final boolean random, final String filter, final int position, final int song_id) {
		return startPlaying(artist_id, album_id, playlist, random, filter, position, song_id, 0);
	}
	
	public boolean startPlaying(final int artist_id, final int album_id, final int playlist,
			final boolean random, final String filter, final int position, final int song_id,
			final int seekTo) {
		Log.d("MPDController::startPlaying: ar="+artist_id+ " al="+album_id+ " pl="+playlist+ " rnd="+random+ " f="+filter+ " pos="+position+ " sid="+
				song_id+" seek="+seekTo);
		// The work runs as message 1000, replacing any pending start, and this method returns true
		// before it runs.
		scheduleStartCommand(null, new Runnable() {
			public void run() {
				// Stops current playback and drops any station and playlist before the new list is
				// built.
				stop();
				mShuffleFlag = random;
				mPlaybackCancelled = false;
				mCurStation = null;
				setPlaylist(null);
				mPlaylist = null;
				if(isSdCardAvailable()) {
					Cursor c  = null;
					// The special id reads the recently added list; every other id goes through
					// getSongIDs with the artist, album and playlist filters.
					if(playlist==PLAYLIST_ID_RECENTLY_ADDED) {
						Log.d("Trying to play a recently added playlist");
						c = MediaCursorFetcher.getRecentlyAdded(mContext, filter, false);
					} else {
						c = MediaCursorFetcher.getSongIDs(mContext, album_id, artist_id, playlist, filter, false);
					}
					int[] songs = SQLUtils.getAllIds(c);
					if(c != null) {
						c.close();
					}
					Log.d(new StringBuilder("Closed playlist and got ").append(songs != null ? songs.length : 0).append(" songs.").toString());
	
					setPlaylist(new SongIdPlaylist());
					mPlaylist.setShuffleFlag(random);
					if(songs != null) {
						((SongIdPlaylist)mPlaylist).addMedia(AbstractSongPlaylist.intIdsToIntegerIds(songs));
					}
	
					// Only positive playlist ids are bound to a stored playlist.
					if (playlist > 0) {
						mPlaylist.bind(mContext, playlist, 0);
					}
					// An empty result clears the status instead of playing.
					if (mPlaylist.getSize() <= 0) {
						setPlaylist(null);
						mStatus.clear();
						notifyStatusChanged();
					} else {
						// Start choice: a position of 0 or more wins; otherwise the first
						// occurrence of song_id, or 0 if it is absent; otherwise the playlist's
						// first position. Example: position -1 and song_id 42 found at positions
						// [3, 7] starts at 3.
						int pos = position;
						if (pos >= 0) {
							mPlaylist.setPosition(position);
						} else if (song_id > 0) {
							int[] positions = mPlaylist.getMediaPositionsById(song_id);
							pos = positions.length > 0 ? positions[0] : 0;
							mPlaylist.setPosition(pos);
						} else {
							mPlaylist.moveToFirstPosition();
						}
						playSongPosition(mPlaylist.getPosition(), seekTo);
					}
				}
			}
		}, 0L);

		return true;
	}
	
	private boolean isSdCardAvailable() {
		// Returns false when storage is missing, and also marks STOPPED and publishes that status
		// as a side effect.
		boolean ret = false;
		if (!AndroidUtils.hasStorage(false)) {
			Log.d("Stopping and sending notification that status changed.");
			mStatus.status = STATUS.STOPPED;
			notifyStatusChanged();
		} else {
			ret = true;
		}
		return ret;
	}

	public boolean addToQueue(final Song[] songs, final int addMode) {
		// The song objects are turned into ids on the handler and passed to the id-based overload.
		boolean ret = false;
		if (!isSdCardAvailable()) {
			// error already handled
		} else {
			ret = true;
			handler.post(new Runnable() {
				public void run() {
					addToQueue(SongIdPlaylist.getSongIdsFromSongs(songs), addMode);
				}
			});
		}
		return ret;
	}

	public boolean addToQueue(final Integer[] songIds, final int addMode) {
		boolean ret = true;
		// An empty id array or missing storage returns false without changes.
		if (songIds.length < 1 || !isSdCardAvailable()) {
			ret = false;
		} else {
			// The reset runs on the calling thread now, while the add runs later on the handler.
			final boolean shouldStartPlay = playerResetForLocalSongs();
			handler.post(new Runnable() {
				public void run() {
					int insertedPos = ((SongIdPlaylist) mPlaylist).addMedia(songIds, addMode);
					// The 0x100 bit of addMode makes the added songs play at once. In that case
					// the auto-start after a reset is skipped so that only one start happens.
					final boolean willPlayAdded = (addMode & 0x100) != 0;
					playerPostCheckForLocalSongs(shouldStartPlay && !willPlayAdded);
					if(willPlayAdded) {
						playSongPosition(insertedPos, 0, false);
					}
				}
			});
		}
		return ret;
	}

	public boolean addToQueue(final int artistId, final int albumId, final int playlistId,
			final int addMode) {
		boolean ret = false;
		if (!isSdCardAvailable()) {
			
		} else {
			final boolean shouldStartPlay = playerResetForLocalSongs();
			handler.post(new Runnable() {
				public void run() {
					if (!(mPlaylist instanceof SongIdPlaylist)) {
						setPlaylist(new SongIdPlaylist());
					}
					// Precedence is artist with album, then artist, then album, then stored
					// playlist. With all ids 0 or less nothing is added, and the empty queue is
					// then dropped.
					if (artistId > 0 && albumId > 0) {
						((SongIdPlaylist) mPlaylist).addSongsByAlbumAndArtist(mContext, albumId,
								artistId, addMode);
					} else if (artistId > 0) {
						((SongIdPlaylist) mPlaylist).addSongsByArtist(mContext, artistId, addMode);
					} else if (albumId > 0) {
						((SongIdPlaylist) mPlaylist).addSongsByAlbum(mContext, albumId, addMode);
					} else if (playlistId > 0) {
						((SongIdPlaylist) mPlaylist).addSongsByPlaylist(mContext, playlistId,
								addMode);
					}
					playerPostCheckForLocalSongs(shouldStartPlay);
				}
			});
			ret = true;
		}
		return ret;
	}

	private void playerPostCheckForLocalSongs(final boolean shouldStartPlay) {
		// An empty queue is dropped; otherwise playback starts only when the queue was just reset.
		if (mPlaylist.getSize() <= 0) {
			setPlaylist(null);
		} else {
			if(shouldStartPlay) {
				playSongPosition(mPlaylist.getPosition(), 0);
			}
		}
	}

	private boolean playerResetForLocalSongs() {
		// Any mode other than local or idle, or a queue that is not a SongIdPlaylist, is stopped
		// and replaced by an empty SongIdPlaylist in IDLE mode. The result tells the caller to
		// start playback after adding.
		boolean playerReset = false;
		if (!isPlaylistForLocalSongs()) {
			stop();
			mPlaybackCancelled = false;
			mCurStation = null;
			setPlaylist(null);
			mPlaylist = null;
			mStatus.mode = MODE.IDLE;
			setPlaylist(new SongIdPlaylist());
			playerReset = true;
		}
		return playerReset;
	}

	private boolean isPlaylistForLocalSongs() {
		// Local or idle mode with a SongIdPlaylist queue counts as a local-song queue.
		return (mStatus.mode == MODE.LOCAL || mStatus.mode == MODE.IDLE) && mPlaylist != null
				&& mPlaylist instanceof SongIdPlaylist;
	}
	
	public void moveSongToPosition(int songPosition, int moveToPosition) {
		// Reordering only applies to a local-song queue; otherwise the call does nothing.
		if(isPlaylistForLocalSongs()) {
			((SongIdPlaylist) mPlaylist).reorderLinkPositions(songPosition, moveToPosition);
		}
	}

	public SongsPlayQueueInfo getSongsPlayQueueInfo() {
		// Returns null unless the queue holds local songs by id.
		return isPlaylistForLocalSongs() ? 
				new SongsPlayQueueInfo(AbstractSongPlaylist.integerIdsToIntIds(((SongIdPlaylist) mPlaylist).getMediaIds(true)), mPlaylist.getLinkPosition())
				: null;
	}
	
	public void startPlayingShoutCast(ShoutCastStation station) {
		// Clears a cancel left by an earlier stop so that this station start is not skipped.
		mPlaybackCancelled = false;
		this.playShoutcastStation(station);
	}

	public void startPlayingSongIds(final int[] songs, final int position, final int posInSong) {
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.startPlayingSongIds(songs)");
		mPlaybackCancelled = false;
		mCurStation = null;
		// The mode is set to IDLE right away, before the posted work builds the new queue.
		mStatus.mode = MODE.IDLE;
		handler.post(new Runnable() {
			public void run() {
				setPlaylist(new SongIdPlaylist());
				((SongIdPlaylist) mPlaylist).addMedia(AbstractSongPlaylist.intIdsToIntegerIds(songs));
				
				if (mPlaylist.getSize() <= 0) {
					setPlaylist(null);
				} else {
					// A negative position starts at 0, and an empty list drops the queue instead
					// of playing.
					mPlaylist.setPosition(position >= 0 ? position : 0);
					playSongPosition(mPlaylist.getPosition(), posInSong);
				}
			}
		});
	}

	public void startPlayingSongIds(final int playlistId, final int position, final int posInSong) {
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.startPlayingSongIds(ids)");
		mPlaybackCancelled = false;
		mCurStation = null;
		handler.post(new Runnable() {
			public void run() {
				setPlaylist(new SongIdPlaylist());
				// Binds the stored playlist with 1 as the last argument; startPlaying binds with
				// 0.
				mPlaylist.bind(mContext, playlistId, 1);
				if (mPlaylist.getSize() <= 0) {
					setPlaylist(null);
				} else {
					mPlaylist.setPosition(position >= 0 ? position : 0);
					playSongPosition(mPlaylist.getPosition(), posInSong);
				}
			}
		});
	}

	public void startPlayingSongs(final Song[] songs, final int position) {
		startPlayingSongs(songs, position, 0);
	}

	public void startPlayingSongs(final Song[] songs, final int position, final int seekTo) {
		mPlaybackCancelled = false;
		mCurStation = null;
		handler.post(new Runnable() {
			public void run() {
				/**
				 * Idea is we try to re-reference the local songs if we can
				 * (e.g. loaded from the MPD queue), but fall back on the brute
				 * force to spit the exact list the caller asked for
				 */
				Integer[] ids = SongIdPlaylist.getSongIdsFromSongs(songs);
				
				boolean invalidIdFound = false;
				for(Integer id : ids) {
					// A single id of 0 or less switches the whole list to the Song-object
					// playlist.
					if(id <= 0) {
						invalidIdFound = true;
					}
				}
				
				if(invalidIdFound) {
					// fall back to the exact songs the caller gave
					setPlaylist(new SongPlaylist());
					((SongPlaylist)mPlaylist).addMedia(songs);
				} else {
					setPlaylist(new SongIdPlaylist());
					((SongIdPlaylist)mPlaylist).addMedia(SongIdPlaylist.getSongIdsFromSongs(songs));
				}
				
				if (mPlaylist.getSize() <= 0) {
					setPlaylist(null);
				} else {
					mPlaylist.setPosition(position >= 0 ? position : 0);
					playSongPosition(mPlaylist.getPosition(), seekTo);
				}
			}
		});
	}

	public void stop() {
		Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MPDController.stop()");
		// A pending start is removed so that a queued start cannot override this stop.
		unscheduleStartCommand();
		
		handler.removeCallbacks(mPostTitleChange);
		mLastSCSongStartTime = 0L;
		try {
			// Only a playing player is stopped and reset; a paused one keeps its data source.
			// Exceptions are ignored so that the status still ends as STOPPED.
			if (mp.isPlaying()) {
				mp.stop();
				mp.reset();
				mDataSourceAttached = false;
			}
		} catch (Exception e) {
			
		}
		// The station server is kept while QUERYING_LAST_FM is the status.
		if (mServer != null && mStatus.status != STATUS.QUERYING_LAST_FM) {
			mServer.stop();
		}
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}

		// cancel playback if we're in the button press thread
		// this will save us in the event that a playSong fires within
		// 1000ms of this stop call.
		if(mStatus.status == STATUS.BUFFERING) {
			Log.d("PelvaZo", "MPD - Stopped while buffering, cancelling playback flag set");
			mPlaybackCancelled = true;
		}
		mStatus.status = STATUS.STOPPED;
		notifyStatusChanged();
	}

	public void togglePause() {
		Log.v("MPD - pause() called");
		// Ignored during a call unless the CarrierUtils check passes.
		if(AndroidUtils.isInCall(mContext) && !CarrierUtils.isOnVerizon(mContext)) {
			Log.v("PelvaZo", "MPD - togglePause() during call - skipped");
		} else {
			switch (this.mStatus.status) {
			case PLAYING:
			case BUFFERING:
				// Stations cannot pause, so they stop; local songs pause and show PAUSED.
				if (mCurStation != null) {
					stop();
				} else {
					if (mp.isPlaying()) {
						mp.pause();
					}
					mStatus.status = STATUS.PAUSED;
					notifyStatusChanged();
				}
				break;
			case PAUSED:
				// Resuming requests audio focus first; a player error keeps the PAUSED status.
				requestAudioFocusAndRegisterForHeadsetButtonBroadcasts();
				try {
					mp.start();
					mStatus.status = STATUS.PLAYING;
					notifyStatusChanged();
				} catch (Exception e) {
					Log.e(getClass().getName(), "error unpausing media player", e);
				}
				break;
			case STOPPED:
				// From STOPPED it restarts the station, resumes the playlist at its position or at
				// 0, or starts a shuffle of all songs.
				if (mCurStation != null) {
					playShoutcastStation(mCurStation);
				} else if (mPlaylist != null) {
					if(mPlaylist.getPosition() != Integer.MAX_VALUE) {
						playSongPosition(mPlaylist.getPosition());
					} else if(mPlaylist.getSize() > 0){
						mPlaylist.setPosition(0);
						playSongPosition(mPlaylist.getPosition());
					}
				} else {
					startPlaying(0, 0, 0, true, null, 0, 0);
				}
				break;
			case QUERYING_LAST_FM:
				// Asks the querying thread to end, drops any loaded-playlist message still queued,
				// and shows STOPPED.
				synchronized (this) {
					mLastFMThreadTerminateFlag = true;
				}
				handler.removeMessages(4);
				mStatus.status = STATUS.STOPPED;
				notifyStatusChanged();
				break;
			}
		}
	}

	public boolean isLastFMThreadTerminateFlag() {
		return mLastFMThreadTerminateFlag;
	}

	private void handlePrepared(final int pos, final boolean paused, MediaPlayer mediaPlayer) {
		try {
			// give the media player a moment before starting it
			Thread.sleep(PREPARE_DELAY);
		} catch (InterruptedException e1) {
		}

		synchronized (this) {
			// Only the current player counts: a callback from a replaced player, or arriving after
			// stop(), is ignored. The check shares the monitor with playSong.
			if(mp!=null && mp.equals(mediaPlayer)) {
				if (mStatus.status == STATUS.STOPPED) {
					// don't do anything here
					return;
				}
			} else {
				// don't do anything here
				return;
			}
		}

		try {
			doHandlePrepared(pos, paused);
		} catch (Exception e) {
			// A failure while starting stops the player and shows STOPPED.
			Log.e("MPD - handlePrepared", e);
			try {
				mp.stop();
			} catch (Exception e2) {
			}
			mStatus.status = STATUS.STOPPED;
			notifyStatusChanged();
		}
	}

	private void doHandlePrepared(final int pos, final boolean paused) {
		// A cancel raised by stop() during preparation consumes the flag and leaves the player
		// unstarted.
		if (mPlaybackCancelled) {
			Log.d("PelvaZo", "MPD - Not starting song because playback is canceled");
			mPlaybackCancelled = false;
		} else {
			Log.d("SDKTEST<<<<<<<< IN DOHANDLEPREPARED! POS IS " + pos);
			mDataSourceAttached = true;
			// pos is in milliseconds; 0 or less starts from the beginning without seeking.
			if (pos > 0) {
				mp.seekTo(pos);
			}
			if (paused) {
				Log.v("MPD - Not starting song, is paused");
				mStatus.status = STATUS.PAUSED;
			} else {
				Log.v("MPD - Starting song, is not paused");
				mp.start();
				mStatus.status = STATUS.PLAYING;
			}

			// The duration is read after the status is set, because getDuration only answers while
			// playing, paused or stopped.
			mStatus.duration = getDuration();
			notifyStatusChanged();
		}
	}

	private final Runnable mPostTitleChange = new PostTitleChangeRunnable(this);

	protected void notifyStatusChanged() {
		MPDStatus status = getMPDStatus();
		Log.d("Inside notifyStatusChanged: mode = " + status.mode
				+ "  status = " + status.status);
		// While a station plays, every status publish also reports a song ending to the listener.
		if (status.mode == MODE.SHOUTCAST
				&& status.status == STATUS.PLAYING) {
			if (mListener != null) {
				mListener.onSongEnding(status);
			}
		}
		synchronized (mLisLock) {
			if (mListener != null) {
				Log.d("Notifying listener of MPDController.");
				mListener.onStatusChanged(status);
			}
		}
		// The broadcast carries the shared status field, not the refreshed copy.
		mContext.sendBroadcast(new MPDStatusChangedIntent(mStatus.status));
		Log.v("MPD - Status Changed: " + status.status);
	}

	/**
	 * Receives stream title changes and connection errors from the station server.
	 */
	public ShoutCastEntity.OnStreamChangedListener mStreamChanged = new ShoutCastEntity.OnStreamChangedListener() {

		public void streamTitleChanged(String aStreamTitle) {
			// Counted in every status, even when the title is then ignored.
			mSCSongChangeCount++;
			
			if (STATUS.BUFFERING == mStatus.status
					|| STATUS.PLAYING == mStatus.status) {
				// A start time is only recorded when an earlier title exists and the new one
				// differs.
				if(mIncomingTitle!=null && !mIncomingTitle.equals(aStreamTitle)) {
					// we need to check that the current position is non-zero
					// duplicate calls to streamTitleChanged most likely will be sent on originating timestamps of 0
					// when we get 2 streamTitleChanged, one is obsolete and the other begins reporting, we want to
					// reference the timestamp of the reporting.
					//
					// If it's zero, early statuses should use a delay
					long delay = getCurrentPosition() != 0 ? SHOUTCAST_SONG_DELAY : 0L;
					mLastSCSongStartTime = getCurrentPosition() + delay; // this will not be exactly
					// the real start time for the first song, but should be fine for scrobbling
					// since the largest jump in timestamps will be between songs.
				}
				mIncomingTitle = aStreamTitle;
				// With no artist yet, the title is posted at once; otherwise it waits
				// SHOUTCAST_SONG_DELAY.
				if(mStatus.artist==null || mStatus.artist.length()==0) {
					// looks like some station call in a stream change before the
					// audio starts to fill buffer and actually play, its to early
					// hear to reset the stream info display also we don't
					// scrobble the first song
					handler.post(mPostTitleChange);
				} else {
					handler.postDelayed(mPostTitleChange, SHOUTCAST_SONG_DELAY);
				}
			}
		}

		public void onCommunicationError() {

			// The error is shown and then cleared after 4 seconds by postResetStatus.
			mStatus.status = STATUS.COMMUNICATIONS_ERROR;
			notifyStatusChanged();
			postResetStatus(STATUS.COMMUNICATIONS_ERROR);
		}
	};
	
	protected void postResetStatus(final STATUS status) {
		// Clears the status after 4 seconds only if it still equals the given one.
		handler.postDelayed(new Runnable() {
			public void run() {
				// Don't clear if someone else changed the status on us
				if (mStatus.status == status) {
					mStatus.clear();
					notifyStatusChanged();
				}
			}
		}, 4000L);
	}

	private void restoreSong(long songOffset, boolean paused) {
		// reload the song from the restored status
		playSong(new Song(mStatus), (int) songOffset, paused, false, false);
	}

	protected void setMode(MODE newMode) {
		Log.d("MPDController", "MPD - mode changing to: " + newMode);
		MPDStatus.MODE prev = mStatus.mode;
		mStatus.mode = newMode;
		// The mode broadcast is sent only when the mode really changes.
		if (prev != mStatus.mode) {
			mContext.sendBroadcast(new MPDModeChangedIntent(mStatus.mode));
		}
	}

	/**
	 * Guards most reads and writes of mListener.
	 */
	private final Object mLisLock = new Object();
	private MPDCallbackListener mListener;

	public void setCallbackListener(MPDCallbackListener listener) {
		synchronized (mLisLock) {
			mListener = listener;
		}
	}

	public MPDCallbackListener getCallbackListener() {
		return mListener;
	}
	
	public void setRepeatFlag(final PlayerRepeatMode flag) {
		mRepeatFlag = flag;
		// The flag is stored even with no playlist, and setPlaylist applies it later.
		updatePlaylistFlags();
		synchronized(mLisLock) {
			if (mListener != null) {
				mListener.onPlaylistChanged();
			}
		}
	}
	
	public void setShuffleFlag(boolean flag) {
		mShuffleFlag = flag;
		updatePlaylistFlags();
		synchronized(mLisLock) {
			if (mListener != null) {
				mListener.onPlaylistChanged();
			}
		}
	}

	private void updatePlaylistFlags() {
		if (mPlaylist != null) {
			mPlaylist.setRepeatFlag(mRepeatFlag);
			mPlaylist.setShuffleFlag(mShuffleFlag);
		}
	}

	private void setPlaylist(AbstractSongPlaylist<?> playlist) {
		// Assigning the same playlist again does nothing and notifies no one.
		if (mPlaylist != playlist) {
			clearPlaylistListener();
			Log.d("MPDController.setPlaylist() : mPlaylist = " + playlist);
			mPlaylist = playlist;
			updatePlaylistFlags();
			setPlaylistListener();
			synchronized(mLisLock) {
				if (mListener != null) {
					mListener.onPlaylistChanged();
				}
			}
		}
	}
	
	public PlayerRepeatMode getRepeatFlag() {
		return mRepeatFlag;
	}
	
	public boolean getShuffleFlag() {
		return mShuffleFlag;
	}

	private BroadcastReceiver mHeadsetPluggedReceiver = new BroadcastReceiver() {
		private boolean mHeadsetStickyIgnored = false;
		@Override
		public void onReceive(Context baseContext, Intent intent) {
			// The first delivery is skipped because registering for the sticky ACTION_HEADSET_PLUG
			// delivers its current state at once.
			if(!mHeadsetStickyIgnored){
				// the ACTION_HEADSET_PLUG is kind of sticky so we need to 
				// ignore it, unless it's inserted later. 
				mHeadsetStickyIgnored = true;
				return;
			}
			if (intent == null)
				return;
			final String action = intent.getAction();
			Log.e("Headset plug state changed: " + action);
			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// A state of 0 means unplugged; a missing extra defaults to 1, which is ignored.
				if (intent.getIntExtra("state", 1) == 0) {
					pauseIfPlayingFromHeadsetUnplug();
				}
			} else if ("android.bluetooth.intent.action.HEADSET_STATE_CHANGED".equals(action)) {
				// A Bluetooth headset disconnect pauses directly, without the preference check or
				// the listener call.
				int state = intent.getIntExtra("android.bluetooth.intent.HEADSET_STATE", -1);
				if (state == 0) {
					pauseIfPlaying();
				}
			} else if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				pauseIfPlayingFromHeadsetUnplug();
			}
		}
	};

	private BroadcastReceiver mAndroidPlayerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Log.d("PelvaZo", "Handling broadcast, action: " + intent.getAction() + ", cmd:"
					+ intent.getStringExtra("command"));
			String action = intent.getAction();
			// Only the music-service "pause" command is honoured.
			if ("com.android.music.musicservicecommand".equals(action)
					&& "pause".equals(intent.getStringExtra("command"))) {
				pauseIfPlaying();
			}
		}
	};

	/**
	 * Marks playback paused by a voice command, so that only that pause is undone when the voice
	 * command stops.
	 */
	private boolean mPausedDuringVCmd = false;

	private BroadcastReceiver mVoiceCommandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.VOICE_COMMAND_STARTED".equals(intent.getAction())) {
				// Stations are stopped and local songs are paused; both show PAUSED.
				if (mStatus.status == STATUS.PLAYING && mp.isPlaying()) {
					mPausedDuringVCmd = true;
					if (mCurStation != null) {
						mp.stop();
					} else {
						mp.pause();
					}
					mStatus.status = STATUS.PAUSED;
					notifyStatusChanged();
				}
			} else if ("android.intent.action.VOICE_COMMAND_STOPPED".equals(intent.getAction())) {
				// Resumes only if this receiver paused it and nothing changed the status since.
				if (mPausedDuringVCmd && mStatus.status == STATUS.PAUSED) {
					mPausedDuringVCmd = false;
					if (mCurStation != null) {
						playShoutcastStation(mCurStation);
					} else {
						mp.start();
						mStatus.status = STATUS.PLAYING;
						notifyStatusChanged();
					}
				}
			}
		}
	};

	private ActiveCallReceiver mCallRec;

	private long mLastBindTime = 0L;
	private long mForegroundedTime = 0;

	public ActiveCallReceiver.OnCallStartEndListener mCallStartEndListener = new ActiveCallReceiver.OnCallStartEndListener() {
		// Volume the fade-in ramps toward, set by onCallEnd.
		public int target_vol;

		private final Runnable mVolumeControl = new Runnable() {
			public void run() {
				int INTERVAL = 20; // ms
				for (int i = 0; i <= FADE_IN_TIME; i += INTERVAL) {
					// Linear ramp in 20 ms steps. Example: a target of 10 over 2000 ms gives
					// volume 5 at i = 1000, in 101 steps in all.
					int vol = (int) ((i / (float) FADE_IN_TIME) * target_vol);
					mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
					try {
						Thread.sleep(INTERVAL);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
				Log.d("AudioFocus: marking fadingInVol false");
				mResumingVolume = false;
			}

		};

		public void onCallEnd() {
			if (mPausedDuringCall) {
				// A status other than PAUSED means playback resumed some other way, so nothing is
				// done.
				if (mStatus.status != STATUS.PAUSED) {
					// if we're playing already don't resume. fixes
					// duplicate resumes of external app's audio streams.
					return;
				}
				mPausedDuringCall = false;
				// The target is the volume saved by the audio focus handler, or the current music
				// volume below API 8.
				this.target_vol = mRequestAudioFocus != null ? mRequestAudioFocus.getSavedVolume() : mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
				Log.d(">>>>>> ON CALL END: RESTORING VOLUME TO " + target_vol + " FROM " + mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC));
				// Volume drops to 0 before resuming, and the fade thread raises it afterwards.
				mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				if (mCurStation != null) {
					playShoutcastStation(mCurStation);
				} else {
					mp.start();
					mStatus.status = STATUS.PLAYING;
					notifyStatusChanged();
				}
				mResumingVolume = true;
				new Thread(this.mVolumeControl).start();
			}
		}

		@Override
		public void onCallStart() {
			// Only real playback is marked. On API 8 and above this sets mPausedDuringCall and
			// changes nothing else here.
			if (mStatus.status == STATUS.PLAYING && mp.isPlaying()) {
				mPausedDuringCall = true;
				if (AndroidUtils.getAPINumber() < 8) {
					if (mCurStation != null) {
						mp.stop();
					} else {
						mp.pause();
					}
					mStatus.status = STATUS.PAUSED;
					notifyStatusChanged();
				}
			}
		}
	};
	
	/**
	 * Schedules a start command on the player's handler, replacing any
	 * pending one.
	 * @param data
	 * @param runnable
	 * @param delay
	 */
	private void scheduleStartCommand(Bundle data, Runnable runnable, long delay) {
		// Any pending start is removed before the new one is sent, so at most one start command
		// waits.
		Message msg = handler.obtainMessage(1000, runnable);
		if (data != null) {
			msg.setData(data);
		}
		handler.removeMessages(1000);
		handler.sendMessageDelayed(msg, delay);
	}

	private void unscheduleStartCommand() {
		handler.removeMessages(1000);
	}

	public MPDHandler getHandler() {
		return handler;
	}

	public Context getContext() {
		return mContext;
	}

	public String getPlayerName() {
		return mPlayerName;
	}

	public String getSoftwareVersion() {
		return mSoftwareVersion;
	}

	public void pausePlaybackInitially() {
		mPausedInitially = true;
	}

	public void setCurrentStation(ShoutCastStation shoutCastStation) {
		mCurStation = shoutCastStation;
	}

	public ShoutCastStation getCurrentStation() {
		return mCurStation;
	}

	public void updateSongInfo(Song song) {
		song.song_state_requested = true;
		mStatus.setSong(song);
		notifyStatusChanged();
	}

	public long updateForegroundTime(long currentTime, boolean starting) {
		// Adds the time since the last bind unless starting. Example: last bind at 1000 and a call
		// with (5000, false) adds 4000.
		if(!starting) {
			mForegroundedTime += (currentTime - mLastBindTime);	
		}
		mLastBindTime = currentTime;
		return mForegroundedTime;
	}


	public long getForegroundedTime() {
		return mForegroundedTime;
	}
	
	public void resetForegroundTime() {
		// Restarts the measurement from now with zero accumulated time.
		mLastBindTime = System.currentTimeMillis();
		mForegroundedTime = 0;
	}

	/**
	 * Lets listeners know that a song is currently liked or not. Calling this method 
	 * does nothing functionally, it just controls UI elements
	 * @param isLiked
	 */
	public void setLiked(boolean isLiked) {
		mStatus.isLiked = isLiked;
	}


	public boolean isLiked() {
		return mStatus != null ? mStatus.isLiked : false;
	}


	public String getTwobbleId() {
		return mStatus.twobbleId;
	}


	public void setTwobbleId(String twobbleId) {
		mStatus.twobbleId  = twobbleId;
	}

	/**
	 * Returns whether the volume is currently being faded back in after a call ended.
	 * @return
	 */
	public boolean isResumingVolume() {
		return mResumingVolume;
	}

	// ------------ Equalizer code here ------------ //

	/**
	 * Gets number of bands for this equalizer, or 0 if there is no equalizer.
	 * @return
	 */
	public int getNumberOfEqualizerBands() {
		return mEqualizerData != null ? mEqualizerData.getBandCount() : 0;
	}

	/**
	 * Gets min and max levels for the equalizer in the form of an int array. 
	 * Position 0 is min level, position 1 is max level. Both values are 0
	 * if there is no equalizer present.
	 */
	public int[] getEqualizerRange() {
		int[] out = new int[2];
		if(mEqualizerData != null ) {
			out[0] = mEqualizerData.getLevelMin();
			out[1] = mEqualizerData.getLevelMax();
		}
		return out;
	}

	/**
	 * Sets level for a specific band of the equalizer.
	 * @param band
	 * @param level
	 */
	public void setEqualizerLevel(int band, int level) {
		// Without an equalizer, or with a band outside 0 to bandCount - 1, nothing happens.
		if(mEqualizerData == null || band<0 || band>=mEqualizerData.getBandCount()) {
			return;
		}
		synchronized(mEqualizerData) {
			// When setBandLevel returns false, no message is sent to the player.
			if(!mEqualizerData.setBandLevel(band, level)) {
				return;
			}
		}
		// The player is updated through message 6 on the handler.
		handler.sendMessage(6, band);
	}

	public void setEqualizerEnabled(boolean enabled) {
		if(mEqualizerData == null) {
			return;
		}
		synchronized(mEqualizerData) {
			// When setEnabled returns false, no message is sent.
			if(!mEqualizerData.setEnabled(enabled)) {
			    return;
			}
		}
		handler.sendEmptyMessage(5);
	}

	public int getEqualizerLevel(int band) {
		return mEqualizerData != null ? mEqualizerData.getBandLevel(band) : 0;
	}
	
	public boolean hasEqualizer() {
		return mEqualizerData != null;
	}
	
	public boolean hasAudioFocus() {
		return mRequestAudioFocus != null ? mRequestAudioFocus.hasFocus() : false;
	}


	public AudioManager getAudioMgr() {
		return mAudioMgr;
		
	}

	// startPlayingLastFM: a Last.fm station by its URL; PlayLastFMThread builds its
	// playlist with the stored Last.fm login and hands it back as message 4 (playlist loaded)
	public void startPlayingLastFM(String url) {
		// Clears any earlier stop request before a new query starts.
		synchronized (this) {
			mLastFMThreadTerminateFlag = false;
		}
		// A playing local song is paused first; then the status is cleared and shown as
		// QUERYING_LAST_FM in local mode.
		if (mStatus.mode == MODE.LOCAL && mp.isPlaying()) {
			this.togglePause();
		}
		mStatus.clear();
		mStatus.status = STATUS.QUERYING_LAST_FM;
		setMode(MODE.LOCAL);
		notifyStatusChanged();
		new PlayLastFMThread(this, mPreferences.getLastFMUserLogin(), mPreferences.getLastFMUserPass(), url).start();
	}
}
