/*
 * Runs playback as a background Android service. An MPDController does the playing, and the
 * service wraps it with several entry points: a binder for bound clients, start-command intents,
 * headset buttons, a status notification, remote-control metadata, and player-state and AVRCP
 * broadcasts. Controller callbacks arrive in mMpdListener, which saves state, pushes the status to
 * registered remote listeners and posts delayed messages to a main-thread handler; that handler
 * then refreshes the notification, widget and broadcasts. A static weak reference to the live
 * instance lets static helpers reach the service. An inactivity check stops the service a minute
 * after the latest activity, but only when no client is bound and the controller reports a
 * stoppable status.
 */
package com.pelvazo.lyricplayer.android.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.content.AsyncTaskCompat;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.db.AppStateDB;
import com.pelvazo.common.flyscreen.FlyScreenHelper;
import com.pelvazo.common.media.AbstractSongPlaylist;
import com.pelvazo.common.media.MPDController;
import com.pelvazo.common.media.MPDController.MPDCallbackListener;
import com.pelvazo.common.media.MPDController.SaveState;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MPDStatus.MODE;
import com.pelvazo.common.media.MPDStatus.STATUS;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.media.PlayerRepeatMode;
import com.pelvazo.common.media.RemoteControlClientCompat;
import com.pelvazo.common.media.RemoteControlClientCompat.MetadataEditorCompat;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongsPlayQueueInfo;
import com.pelvazo.common.twapi.ScrobbleEvent;
import com.pelvazo.common.twapi.ScrobbleQueue;
import com.pelvazo.common.twapi.ScrobbleUploader;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.TWUncaughtExceptionHandler;
import com.pelvazo.lyricplayer.android.common.TWUriParser;
import com.pelvazo.lyricplayer.android.common.activity.DebugToolsActivity;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastData;
import com.pelvazo.lyricplayer.android.receiver.HeadsetButtonProcessor;
import com.pelvazo.lyricplayer.android.receiver.LyricWidgetProvider;
import com.pelvazo.lyricplayer.library.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PelvaZoMPD extends Service {

    /**
     * Action accepted by onStartCommand that makes the service push the current status to the
     * widget and the fly screen.
     */
    public static final String ACTION_INVALIDATE_WIDGET = "com.pelvazo.android.intent.INVALIDATE_WIDGET";

    /**
     * Delay used to coalesce status changes. Each onStatusChanged removes any pending
     * MSG_STATUS_CHANGED and posts it again, so a burst of changes inside 100 ms causes a single
     * notification and broadcast refresh.
     */
    private static final long DELAY_NOTIFICATION = 100;
    /**
     * When the notification stays up while nothing is playing (the last command came from the
     * notification), it is hidden this many milliseconds later, that is 60,000 ms.
     */
    private static final long DELAY_HIDE_NOTIFICATION = 60 * 1000;
    /**
     * The inactivity check runs 60,000 ms after the most recent reset. Binds, unbinds, start
     * commands and most binder calls push it back.
     */
    private static final long DELAY_INACTIVE_SHUTDOWN = 60 * 1000;
    /**
     * Headset-receiver updates are debounced by this delay, because
     * scheduleUpdateHeadsetButtonReceiver posts only when no update message is already pending.
     */
    private static final long DELAY_UPDATE_HEADSET_BUTTON_RECEIVER = 100;
    /**
     * Message codes for mHandler. MSG_STATUS_CHANGED deliberately falls through into the
     * MSG_BROADCAST_PLAYER_STATE handling.
     */
    private static final int MSG_UPDATE_HEADSET_BUTTON_RECEIVER = 1;
    private static final int MSG_TRY_STOP_INACTIVE = 2;
    private static final int MSG_STOP_PLAYBACK_AND_SERVICE = 3;
    private static final int MSG_STATUS_CHANGED = 4;
    private static final int MSG_INVALIDATE_NOTIFICATION = 5;
    private static final int MSG_HIDE_NOTIFICATION = 6;
    private static final int MSG_BROADCAST_PLAYER_STATE = 7;
    /**
     * Thresholds for sendScrobble. A track must be longer than 30 s and must have played past half
     * its length or past 4 minutes. For a 6-minute track (360,000 ms) half is 180,000 ms, so
     * position 181,000 qualifies. For a 10-minute track the 4-minute limit is lower, so 240,001 ms
     * qualifies.
     */
    private static final int SCROBBLE_MIN_ELAPSED_MS    = 4 * 60 * 1000;
    private static final int SCROBBLE_MIN_DURATION_MS   = 30 * 1000;

    private static final String LOG_TAG = "PelvaZo";
    /**
     * Key of the saved SaveState in AppStateDB. restoreState reads it, the shutdown receiver and
     * persistState write it, and tryStop removes it before an optional re-save.
     */
    public static final String KEY_STATE = "PelvaZoMPD";

    /**
     * Set at the end of onCreate and cleared by forceStop and onDestroy. Static helpers copy it
     * into a local before use, so a concurrent clear cannot turn it null between the check and the
     * dereference.
     */
    private static WeakReference<PelvaZoMPD> mInstance;
    private Handler mHandler;
    private MPDController mController;
    private RemoteControlClientCompat mRemoteControlClient;
    /**
     * Cursor on MediaStore which is kept open while the service lives.
     */
    private Cursor mKeepAliveCursor;
    /**
     * Created on the first onBind and handed to every later bind. onDestroy detaches it from the
     * service, so calls that arrive afterwards hit the cannotRespond branch.
     */
    private Binder mBinder = null;
    /**
     * True while a client is bound. onBind and onRebind set it; onUnbind clears it, and the system
     * calls onUnbind only once all clients have unbound. While true, tryStop refuses to stop,
     * headset buttons stay registered if listeners exist, and sendScrobble reads foreground time
     * differently.
     */
    private boolean mIsBinded = false;

    /**
     * Tracks whether startForeground is in effect. Only updateForegroundState changes it, and
     * hideNotification will not remove the notification while it is true.
     */
    private boolean mInForeground;
    /**
     * Set once a play notification has been posted, so invalidateNotifications can skip hiding a
     * notification that never appeared.
     */
    private boolean mNotificationWasSet;
    /**
     * Set by forceStop and onDestroy. Notification code checks it so that nothing is posted again
     * while the service is going down.
     */
    private boolean mStopping;
    /**
     * LRU of per-song playback data (notification bitmap, full-size art path) limited to three
     * songs and keyed by Song equality. invalidateNotifications puts a placeholder before starting
     * an async load, so the same song is not requested twice.
     */
    private LruCache<Song, PlaybackData> mCachePlaybackData;
    /** Who triggered last player state changed */
    private CommandOrigin mLastCommandOrigin;
    /** Headset receiver button processor */
    private HeadsetButtonProcessor mHeadsetButtonReceiverProcessor;

    // Used mainly for synchronization
    private Object callbackLock = new Object();
    // Notify Clients Callback
    RemoteCallbackListExt<IStatusChangedListener> mUpdateListeners;

	/**
	 * Scrobble tasks still running. Entries are added on the handler thread, removed when a task
	 * finishes, and cancelled in onDestroy. Iterating this synchronized list needs an explicit
	 * lock on it, as onDestroy takes.
	 */
	List<ScrobbleTask> mScrobbleTasks = Collections.synchronizedList(new ArrayList<ScrobbleTask>());

    /**
     * RemoteCallbackList with a hook that fires whenever the set of callbacks changes, including
     * when a client process dies. The service's instance overrides onChanged to recheck
     * headset-button registration.
     */
    private static class RemoteCallbackListExt<E extends IInterface> extends RemoteCallbackList<E> {
        public void onChanged() {}
        /**
         * Counts callbacks by opening and closing a broadcast, since beginBroadcast returns the
         * count. RemoteCallbackList throws IllegalStateException if broadcasts nest, so callers
         * hold callbackLock around this as they do around real broadcasts.
         */
        public int getActualCount() {
            int cnt = beginBroadcast();
            finishBroadcast();
            return cnt;
        }
        @Override
        public boolean register(E callback, Object cookie) {
            boolean registered = super.register(callback, cookie);
            if (registered) {
                onChanged();
            }
            return registered;
        }
        @Override
        public boolean unregister(E callback) {
            boolean unregistered = super.unregister(callback);
            if (unregistered) {
                onChanged();
            }
            return unregistered;
        }
        @Override
        public void onCallbackDied(E callback, Object cookie) {
            super.onCallbackDied(callback, cookie);
            onChanged();
        }
    }

    /**
     * On device shutdown, saves the controller's current state with its status forced to STOPPED,
     * so the stored record describes a stopped player rather than a playing one.
     */
    private final BroadcastReceiver mSutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "Shutdown event has been recieved.");
            SaveState state = mController.getCurrentState();
            state.status.status = STATUS.STOPPED;
            persistState(KEY_STATE, state);
        }
    };


    /**
     * Receives controller events. Everything heavier than notifying listeners is handed to
     * mHandler, where it is coalesced and run on the main looper.
     */
    private final MPDCallbackListener mMpdListener = new MPDCallbackListener() {
        @Override
        public void onStatusChanged(MPDStatus newStatus) {
            // State is saved first and remote listeners are told synchronously. Only the
            // notification, widget and broadcast work waits for the 100 ms coalescing delay.
            persistState();
            notifyListeners(newStatus);
            mHandler.removeMessages(MSG_STATUS_CHANGED);
            mHandler.sendEmptyMessageDelayed(MSG_STATUS_CHANGED, DELAY_NOTIFICATION);
        }

        @Override
        public void onSongEnding(MPDStatus outgoingStatus) {
            // Scrobbles the outgoing track before the foreground timer is reset, because
            // sendScrobble reads that timer to report how long the app was in the foreground
            // during the track.
            sendScrobble(outgoingStatus);
            // Reset timer
            mController.resetForegroundTime();
        }

        @Override
        public void onPlaylistChanged() {
            notifyListenersPlayQueueChanged();
        }

        @Override
        public void onHeadsetUnplugged() {
        }

        @Override
        public void onAudioFocusChanged() {
            // A change in audio focus can change whether the headset buttons and the remote
            // control client should be registered.
            scheduleUpdateHeadsetButtonReceiver();
        }

        @Override
        public void onBroadcastPlayerState() {
            // Posted without delay. The handler removes duplicates of this message before
            // broadcasting, so repeated requests collapse into one broadcast.
            mHandler.sendEmptyMessage(MSG_BROADCAST_PLAYER_STATE);
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        Log.e(LOG_TAG, "MPD - Activity binding");
        mIsBinded = true;
        resetInactiveTimer();
        if (mBinder == null) {
            mBinder = new Binder(this);
        }
        // Reset state
        mController.updateForegroundTime(System.currentTimeMillis(), true);
        scheduleUpdateHeadsetButtonReceiver();
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLastCommandOrigin = CommandOrigin.NONE;
        mHandler = new Handler();

        // Setup preference handling
        PreferenceTools preferences = getPreferences();
        // sort preference uses this static
        MediaCursorFetcher.setSortPrefixes(getString(R.string.fastscroll_stop_prefixes));

        LyricPlayerLib app = getLyricPlayer();
        String appVersion = app.getAppVersion();

        // PelvaZo Bug catcher
        Thread.setDefaultUncaughtExceptionHandler(new TWUncaughtExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler(),
                app.getMemoryLeaksManager(), preferences, AbsAppConfigSettings.getInstance()));

        // Main-thread message handler. mStatus caches the controller status for one message only:
        // it is cleared on entry and in finally, so the fall-through cases share a single
        // getMPDStatus call.
        mHandler = new Handler() {
            private MPDStatus mStatus;

            private MPDStatus getStatus() {
                if (mStatus == null) {
                    mStatus = mController.getMPDStatus();
                }
                return mStatus;
            }

            @Override
            public void handleMessage(Message msg) {
                Log.d("PelvaZoMPD::onCreate::handleMessage: msg=" + msg.what);
                try {
                    mStatus = null;

                    boolean messageProcessed = true;
                    switch (msg.what) {

                    // Expects a Song or null in obj. A Song restricts the refresh to the case
                    // where that song is still current.
                    case MSG_INVALIDATE_NOTIFICATION:
                        invalidateNotifications((Song)msg.obj);
                        break;

                    // While playback is paused for a phone call, the timer is restarted instead of
                    // stopping, so the service survives until the call ends.
                    case MSG_TRY_STOP_INACTIVE:
                        if (mController.isPausedDuringCall()) {
                            // Wait for phone call end.
                            resetInactiveTimer();
                        } else {
                            tryStop();
                        }
                        break;

                    // Sent by the binder's stopExit. Playback is stopped and the service is shut
                    // down without the stoppable-status checks that tryStop makes.
                    case MSG_STOP_PLAYBACK_AND_SERVICE:
                        mController.stop();
                        forceStop();
                        break;

                    case MSG_HIDE_NOTIFICATION:
                        hideNotification(null);
                        break;

                    case MSG_UPDATE_HEADSET_BUTTON_RECEIVER:
                        updateHeadsetButtonReceiver();
                        break;

                    case MSG_STATUS_CHANGED:
                        // Refreshes the notification and widget, and sends the AVRCP broadcast
                        // only in SMPM builds. It then falls through to broadcast the player
                        // state; removing any pending MSG_BROADCAST_PLAYER_STATE there avoids
                        // sending a second identical broadcast.
                        invalidateNotifications(null);
                        if (getLyricPlayer().isBuildForSMPM()) {
                            dispatchAVRCPBroadcast(getStatus());
                        }
                        // NOTE! no 'break' statement!
                    case MSG_BROADCAST_PLAYER_STATE:
                        removeMessages(MSG_BROADCAST_PLAYER_STATE);
                        broadcastPlayerState(getStatus());
                        break;

                    default:
                        messageProcessed = false;
                        break;
                    }
                    if (!messageProcessed) {
                        super.handleMessage(msg);
                    }
                } finally {
                    mStatus = null;
                }
            }

        };

        // At most three songs of art data are held at once.
        mCachePlaybackData = new LruCache<Song, PlaybackData>(3);

         mController = new MPDController(this, preferences, preferences, LOG_TAG, appVersion);
         mController.setCallbackListener(mMpdListener);

         // Opens a MediaStore song-count cursor that stays open for the whole service lifetime;
         // onDestroy closes it.
         mKeepAliveCursor = MediaCursorFetcher.getSongCount(getApplicationContext());

         IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        registerReceiver(mSutdownReceiver, filter);

        mHeadsetButtonReceiverProcessor = createHeadsetButtonReceiverProcessor();
        mRemoteControlClient = createRemoteControlClient();

        // Any register, unregister or death of a client callback reschedules the headset-button
        // check, because the presence of status listeners is one of its conditions.
        mUpdateListeners = new RemoteCallbackListExt<IStatusChangedListener>() {
            @Override
            public void onChanged() {
                scheduleUpdateHeadsetButtonReceiver();
            }
        };

        restoreState();
        // Published only after setup is complete, so the static helpers never reach a half-built
        // service.
        mInstance = new WeakReference<PelvaZoMPD>(this);
    }

    /**
     * Runs under callbackLock because beginBroadcast cannot nest with another broadcast or with
     * getActualCount. The foreground state is updated before clients hear of the new status. A
     * RemoteException from one client is ignored, and the loop carries on with the rest.
     */
    private void notifyListeners(MPDStatus newStatus) {
        synchronized (callbackLock) {
            updateForegroundState(newStatus);
            scheduleUpdateHeadsetButtonReceiver();
            int N = mUpdateListeners.beginBroadcast();
            for (int i=0; i<N; i++) {
                try {
                    mUpdateListeners.getBroadcastItem(i).onStatusChanged(newStatus);
                } catch (RemoteException e) {
                    // do nothing, ObjectRemoved by system already
                }
            }
            mUpdateListeners.finishBroadcast();
        }
    }

    /**
     * Same locked broadcast pattern as notifyListeners, but it only tells clients that the play
     * queue changed and does not touch foreground state.
     */
    private void notifyListenersPlayQueueChanged() {
        synchronized (callbackLock) {
            int N = mUpdateListeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mUpdateListeners.getBroadcastItem(i).onPlayQueueChanged();
                } catch (RemoteException e) {
                    // do nothing, ObjectRemoved by system already
                }
            }
            mUpdateListeners.finishBroadcast();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        Log.e("PelvaZoMPD::onUnbind: all clients unbound.");
        mIsBinded = false;
        resetInactiveTimer();

        mController.updateForegroundTime(System.currentTimeMillis(), false);
        scheduleUpdateHeadsetButtonReceiver();

        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.e("PelvaZoMPD::onRebind: someone bound.");
        resetInactiveTimer();
        mIsBinded = true;

        mController.updateForegroundTime(System.currentTimeMillis(), true);
        scheduleUpdateHeadsetButtonReceiver();
    }

    /**
     * Remove-then-post keeps exactly one pending check, due 60 s after the most recent activity.
     */
    private void resetInactiveTimer() {
        mHandler.removeMessages(MSG_TRY_STOP_INACTIVE);
        mHandler.sendEmptyMessageDelayed(MSG_TRY_STOP_INACTIVE, DELAY_INACTIVE_SHUTDOWN);
    }

    /** Tries to stop MPD itself.
     * @return
     * true only if MPD really has been stopped.
     */
    private boolean tryStop() {
        boolean out  = false;
        try {
            if (mIsBinded) {
                return false;
            }
            boolean canStop = mController.isStatusStoppable();
            if (canStop) {
                boolean canPersist = mController.isStatusPersistable();
                Log.d("PelvaZoMPD::tryStop: can stop");
                AppStateDB db = new AppStateDB(getApplicationContext());
                // The stored state is deleted first and written again only when the status is
                // persistable, so a non-persistable status leaves no stale record behind.
                db.removeState(KEY_STATE);
                if (canPersist) {
                    persistState();
                }
                forceStop();
                out = true;
            }
        } catch (Exception e) {
            Log.e("PelvaZoMPD::tryStop: failed", e);
        }
        return out;
    }

    private void forceStop() {
        Log.d("PelvaZoMPD::forceStop:");
        // mStopping goes up before stopForeground(true) removes the notification, so no
        // notification refresh can post it again during shutdown.
        mStopping = true;
        mInstance = null;
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {

        mStopping = true;
        mInstance = null;

        if (mRemoteControlClient != null) {
            mRemoteControlClient.unregister();
        }
        mHeadsetButtonReceiverProcessor.unregister();

        mController.shutdown();

        if (mBinder != null)
            mBinder.destroy();

        mUpdateListeners.kill();

        if (mKeepAliveCursor != null && !mKeepAliveCursor.isClosed()) {
            mKeepAliveCursor.close();
        }

        mHandler.removeCallbacksAndMessages(null);

        unregisterReceiver(mSutdownReceiver);

        // Cancelled tasks skip sendScrobbleFinished in onPostExecute, so the list is not changed
        // while it is being iterated here.
        synchronized (mScrobbleTasks) {
            for(ScrobbleTask task : mScrobbleTasks) {
                task.cancel(true);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        resetInactiveTimer();
        if (intent != null) {
            String action = intent.getAction();
            // Both actions only refresh the widget and fly screen with the current status.
            if (ACTION_INVALIDATE_WIDGET.equals(action) || "pelvazo.intent.action.BROADCAST_STATUS".equals(action)) {
                updateWidget();
            } else if ("pelvazo.intent.action.SHARED_CURRENT_SONG".equals(action)) {
                Log.d("PelvaZoMPD::onStartCommand: share current song");
                Song song = null;
                MPDStatus status = mController.getMPDStatus();
                // Shares the current song only when the status is active and the song is not
                // empty. Otherwise null goes to createIntentPost.
                if (status.isStatusActive()) {
                    song = status.getSong();
                    if (song.isEmpty()) {
                        song = null;
                    }
                }
                Log.d("PelvaZoMPD::onStartCommand: share current song[" + song + "]");
                startActivity(TWUriParser.createIntentPost(this, song));
            } else if ("pelvazo.intent.action.PLAYBACK_DATA".equals(action)) {
                Log.d("PelvaZoMPD::onStartCommand: playback data arrived");
                // Result of a load started by invalidateNotifications. It replaces the placeholder
                // cached for that song, and invalidateNotifications(song) then redraws only if the
                // song is still current.
                PlaybackData data = ServicePlaybackDataGetter.getPlaybackDataFromIntent(intent);

                if (data == null) {
                    Log.d("PelvaZoMPD::onStartCommand: [playback data] no data");
                } else if (data.mSong == null || data.mSong.isEmpty()) {
                    Log.d("PelvaZoMPD::onStartCommand: [playback data] no song [" + data.mSong + "]");
                } else {
                    Log.d("PelvaZoMPD::onStartCommand: [playback data] data[" + data + "]");
                    mCachePlaybackData.put(data.mSong, data);
                    // Notify
                    invalidateNotifications(data.mSong);
                }
            } else {
                // External changes to state
                parseCommandIntent(intent);
            }
        }
        return START_STICKY;
    }

    /**
     * The origin extra holds a CommandOrigin name. valueOf throws for an unknown name; that is
     * logged and the command is still run. A missing or empty extra leaves the previous origin in
     * place, so after a BINDER call an intent without an origin is still treated as BINDER.
     */
    private void parseCommandIntent(Intent intent) {
        try {
            String originS = intent.getStringExtra("pelvazo.intent.extra.origin");
            if (!TextUtils.isEmpty(originS)) {
                mLastCommandOrigin = CommandOrigin.valueOf(originS);
            }
        } catch (Exception exception) {
            Log.e("PelvaZoMPD::parseCommandIntent: someone missed origin", exception);
        }
        mController.parseIntent(intent, 0);
    }

    /**
     * Sends the widget update broadcast and the fly-screen status broadcast, each built from a
     * fresh getMPDStatus call.
     */
    private void updateWidget() {
        Intent intent = LyricWidgetProvider.getUpdateIntent(this,
                mController.getMPDStatus());
        sendBroadcast(intent);
        FlyScreenHelper.broadcastStatus(this, mController.getMPDStatus());
    }

	/**
	 * Scrobbles when the thresholds hold, or when the mode is SHOUTCAST, or when song_type is 4,
	 * and in every case only if artist and title are valid metadata. Example: duration 200,000 ms
	 * at position 90,000 ms fails, since 90,000 is below both half (100,000) and 240,000, unless
	 * one of the other two cases applies.
	 */
	private void sendScrobble(MPDStatus status) {
		Log.v("PelvazoMPD sendScrobble");
		if ((( status.duration > SCROBBLE_MIN_DURATION_MS &&
				( status.position > status.duration / 2 || status.position > SCROBBLE_MIN_ELAPSED_MS))
			 || status.mode == MPDStatus.MODE.SHOUTCAST || status.song_type == 4)
			&& MediaStoreUtils.isStringValidMetaData(status.artist)
			&& MediaStoreUtils.isStringValidMetaData(status.title)) {
			Log.v("PelvazoMPD sendScrobble got condition");

			// Cloned because the task reads the status later on another thread, while the
			// controller may change the original.
			final MPDStatus clonedStatus = status.clone();
			final PelvaZoProtocol protocol = getPelvaZoProtocol();
			int ftmp;
			// Foreground time in whole seconds, truncated. While bound, the controller's
			// updateForegroundTime result for now is used; otherwise the already accumulated time
			// is read. For example, 95,800 ms becomes 95.
			if (mIsBinded) {
	            ftmp = (int) (mController.updateForegroundTime(System.currentTimeMillis(), false) / 1000);
			} else {
				ftmp = (int) (mController.getForegroundedTime() / 1000);
			}

			final int foregroundSeconds = ftmp;
			Runnable scrobbleOnMainThread = new Runnable() {
				@Override
				public void run() {
					ScrobbleTask task = new ScrobbleTask(PelvaZoMPD.this,
																getApplicationContext(),
																protocol,
																clonedStatus,
																foregroundSeconds);
					mScrobbleTasks.add(task);
					task.execute();
				}
			};

			// The task is built, recorded and executed from the main-looper handler, whatever
			// thread called sendScrobble (a controller callback or a binder thread).
			mHandler.post(scrobbleOnMainThread);
		}
	}

	/**
	 * Background job that queues one scrobble event for the service and asks the uploader to send
	 * queued events with the protocol's user, API key, API secret and device id. It holds its
	 * owner so it can deregister itself when done.
	 */
	private static class ScrobbleTask extends AsyncTaskCompat<Void, Void, Void> {
		private PelvaZoMPD mOwner;
		private Context mContext;
		private PelvaZoProtocol mProtocol;
		private MPDStatus mStatus;
		private int mForegroundTime;

		public ScrobbleTask(PelvaZoMPD owner, Context appContext, PelvaZoProtocol protocol, MPDStatus status, int foregroundTime) {
			super();
			mOwner = owner;
			mContext = appContext;
			mProtocol = protocol;
			mStatus = status;
			mForegroundTime = foregroundTime;
		}

        @Override
		protected Void doInBackground(Void... args) {
			// The event carries the cloned status, the foreground seconds and the liked flag taken
			// from the status.
			ScrobbleEvent event = new ScrobbleEvent(null, mStatus, mForegroundTime);
			event.like = mStatus.isLiked;
			ScrobbleQueue.placeServiceEvent(mContext, event);
			ScrobbleUploader.triggerUpload(mContext, mProtocol, mProtocol.getUser(), mProtocol.getApiKey(),
					mProtocol.getApiSecret(), mProtocol.getDeviceId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// After onDestroy has cancelled the task, the owner's list is left alone.
			if (!isCancelled()) {
				mOwner.sendScrobbleFinished(this);
			}
		}
	}

	private void sendScrobbleFinished(ScrobbleTask task) {
		mScrobbleTasks.remove(task);
	}


    /** If sender specified - then will check that data is still actual. */
    private void invalidateNotifications(Song sender) {
        if (!mStopping) {
            MPDStatus status = mController.getMPDStatus();
            Log.d("PelvaZoMPD::invalidateNotifications: st=" + status.status);
            Song song = status.getSong();
            // A stale art-load callback for a song that is no longer current causes no refresh.
            if (sender != null && !sender.equals(song)) {
                Log.d("PelvaZoMPD::invalidateNotifications: different sender[" + sender + "] song[" + song + "]");
                return;
            }
            // The widget is not refreshed for the SONG_FINISHED status.
            if (status.status != STATUS.SONG_FINISHED) {
                updateWidget();
            }
            // Removing a pending hide first means that playback resuming within the 60 s keeps the
            // notification up.
            mHandler.removeMessages(MSG_HIDE_NOTIFICATION);
            boolean hide = status.status != STATUS.PLAYING && status.status != STATUS.BUFFERING;
            if (hide && mLastCommandOrigin != CommandOrigin.NOTIFICATION) {
                // Hide
                if (mNotificationWasSet) {
                    // Do not try to 'hide' notification which was never shown.
                    hideNotification(status);
                }
            } else {
                // Art comes from the cache and may be null, either because nothing is cached yet
                // or because the cached entry is still the placeholder.
                PlaybackData playbackData = mCachePlaybackData.get(song);
                Bitmap art = playbackData != null ? playbackData.mArtForNotification : null;
                NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                Notification notification =
                        NotificationUtilities.createPlayNotificationObjectModern(this, status, art);
                nm.notify(NotificationUtilities.PLAY_NOTIFY_ID, notification);
                mNotificationWasSet = true;
                if (hide) {
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_NOTIFICATION, DELAY_HIDE_NOTIFICATION);
                }

                // For a non-empty song with no cache entry, a placeholder is cached and
                // ServicePlaybackDataGetter is asked to load the art. Its result comes back to
                // onStartCommand as a PLAYBACK_DATA intent.
                if (!song.isEmpty() && playbackData == null) {
                    Log.d("PelvaZoMPD::invalidateNotifications: will startForSong for song[" + song + "]");
                    mCachePlaybackData.put(song, new PlaybackData(song));
                    // Load
                    Intent callback = new Intent(this, getClass());
                    callback.setAction("pelvazo.intent.action.PLAYBACK_DATA");
                    ServicePlaybackDataGetter.startForSong(this, song, callback);
                }
            }
        }
    }

    /**
     * Takes the given status, or fetches one when given null (the delayed hide passes null). The
     * notification is removed only when nothing is playing or buffering and the service is not in
     * the foreground; otherwise nothing changes.
     */
    private void hideNotification(MPDStatus status) {
        if (!mStopping) {
            if (status == null) {
                status = mController.getMPDStatus();
            }
            if (status.status != STATUS.PLAYING && status.status != STATUS.BUFFERING) {
                Log.d("PelvaZoMPD::hideNotification: let's do it");
                if (mInForeground) {
                    Log.d("PelvaZoMPD::hideNotification: oops, it's still in foreground");
                } else {
                    stopForeground(true);
                }
            }
        }
    }

    private void restoreState() {
        restoreState(KEY_STATE, true);
    }

    /**
     * Loads the saved state, passing clearStore through to the database. A restored playlist whose
     * position cannot be read is dropped together with its status and call-pause flag. The
     * controller receives the result even when it is null.
     */
    private void restoreState(String keyName, boolean clearStore) {
        AppStateDB appState = new AppStateDB(getApplicationContext());
        SaveState restoreStatus = (SaveState) appState.loadState(keyName, clearStore);

        if (restoreStatus != null) {
            Log.d(LOG_TAG, "Dethawed status from state: " + restoreStatus.status);
            if (restoreStatus.playlist != null) {
                try {
                    // Make sure you cannot restore to some downloaded file
                    restoreStatus.playlist.getPosition(); // will throw Exception if not valid
                } catch (Exception e) {
                    // file was not valid sd card/file
                    // so don't attempt to restore it
                    restoreStatus.status = new MPDStatus();
                    restoreStatus.playlist = null;
                    restoreStatus.pausedDuringCall = false;
                }
            }
        } else {
            Log.d(LOG_TAG, "No state resumed, state was null");
        }
        mController.restoreState(restoreStatus);
    }

    private void persistState() {
        persistState(KEY_STATE, null);
    }

    private void persistState(String key_name, SaveState saveme) {
        // The controller's playlist listener is detached during the save and reattached in
        // finally, so it comes back even when saving fails. Failures are logged and not passed on.
        mController.clearPlaylistListener();
        if (saveme == null) {
            saveme = mController.getCurrentState();
        }
        if (saveme != null) {
            Log.d(LOG_TAG, "Freezing state: " + saveme.status);
        } else {
            Log.d(LOG_TAG, "No state frozen, state was null");
        }
        try {
            AppStateDB appState = new AppStateDB(getApplicationContext());
            appState.saveState(key_name, saveme);
        } catch (Exception e) {
            Log.e(getString(R.string.pelvazo), "failed persisting state", e);
            return;
        } finally {
            mController.setPlaylistListener();
        }

    }

    protected String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Sends "<package>.event.STATE", readable only by holders of
     * "<package>.permission.PLAYER_STATE". Nothing is sent when the status or the mode is null.
     * SHOUTCAST adds title, station and artist; LOCAL adds song details, times and ids. Any other
     * mode carries only mode, state and user uuid.
     */
    private void broadcastPlayerState(MPDStatus status) {
        if (status.status != null && status.mode != null) {
            String actPrefix = getPackageName();
            Intent i = new Intent(actPrefix + ".event.STATE");
            Bundle b = new Bundle();

            Song s = status.getSong();
            Date d = new Date();

            b.putString("com.pelvazo.sdk.android.status.playerMode", status.mode.name());
            b.putString("com.pelvazo.common.android.status.state", status.status.name());

            b.putString("android.intent.extra.userUuid", getPreferences().getUserUuid());

            if (status.mode == MODE.SHOUTCAST) {
                b.putString("android.intent.extra.title", status.title);
                b.putString("android.intent.extra.shoutcastStation", status.radio_station_name);
                b.putString("android.intent.extra.artist", status.artist);
            } else if (status.mode == MODE.LOCAL) {
                b.putString("android.intent.extra.album", s.album);
                b.putString("android.intent.extra.artist", s.artist);
                b.putString("android.intent.extra.title", s.title);
                if (StringUtils.hasChars(s.album_art_url)) {
                    b.putString("android.intent.extra.albumArt", s.album_art_url);
                } else {
                    // When the song has no album-art URL, falls back to the cached full-size art
                    // path, if one has been loaded.
                    PlaybackData playbackData = mCachePlaybackData.get(s);
                    if (playbackData != null && !TextUtils.isEmpty(playbackData.mPathToArtFullSize)) {
                        b.putString("android.intent.extra.albumArt", playbackData.mPathToArtFullSize);
                    }
                }

                // Duration is narrowed to int for this extra, while elapsed time is sent as a
                // long.
                b.putInt("android.intent.extra.duration", (int)status.duration);
                b.putLong("android.intent.extra.elapsedTime", status.position);
                b.putLong("com.pelvazo.sdk.android.status.sendTime", d.getTime());
                b.putInt("android.intent.extra.albumID", s.album_id);
                b.putInt("android.intent.extra.artistID", s.artist_id);
                b.putInt("android.intent.extra.songID", s.song_id);
                b.putString("android.intent.extra.filePath", s.path);
            }
            i.putExtras(b);
            sendBroadcast(i, actPrefix + ".permission.PLAYER_STATE");
        }
    }


    /**
     * Maps the status to a music-service broadcast: PLAYING and BUFFERING give
     * metachanged/"playing", PAUSED gives playerpaused/"paused", and everything else gives
     * playerstopped/"stopped". SONG_FINISHED sends nothing.
     */
    private void dispatchAVRCPBroadcast(MPDStatus status) {
        String music_service_cmd = "";
        String status_cmd = "";
        if (status.status != STATUS.SONG_FINISHED) {
            // We don't have a clue whether the next song is playing or not
            switch (status.status) {
                case PLAYING:
                case BUFFERING:
                    music_service_cmd = "com.android.music.metachanged";
                    status_cmd = "playing";
                    break;
                case PAUSED:
                    music_service_cmd = "com.android.music.playerpaused";
                    status_cmd = "paused";
                    break;
                default:
                    music_service_cmd = "com.android.music.playerstopped";
                    status_cmd = "stopped";
                    break;
            }
            sendAVRCPBroadcast(music_service_cmd, status_cmd, status);
        }
    }

    /**
     * Every extra is sent as a string. Missing artist, album or title are replaced with the
     * localized unknown labels, and track number and total are "0" when there is no playlist.
     */
    private void sendAVRCPBroadcast(String action, String status, MPDStatus mpdStatus) {
        Log.e("PelvaZo", "Sending AVRCP command with action: " + action);

        Song s = mpdStatus.getSong();
        Intent i = new Intent(action);
        i.putExtra("status", status);
        i.putExtra("id", String.valueOf(s.song_id));
        i.putExtra("artist", MediaCursorFetcher.formatString(this, s.artist, R.string.unknown_artist));
        i.putExtra("album", MediaCursorFetcher.formatString(this, s.album, R.string.unknown_album));
        i.putExtra("track", MediaCursorFetcher.formatString(this, s.title, R.string.unknown_track));
        AbstractSongPlaylist<?> list = mController.getPlaylist();
        if (list != null) {
            i.putExtra("trackno", String.valueOf(list.getPosition()));
            i.putExtra("totaltrack", String.valueOf(list.getSize()));
        } else {
            i.putExtra("trackno", "0");
            i.putExtra("totaltrack", "0");
        }
        i.putExtra("duration", String.valueOf(mpdStatus.duration));
        i.putExtra("position", String.valueOf(mpdStatus.position));
        i.putExtra("filename", s.path);
        i.putExtra("source", getApplicationContext().getPackageName());
        sendBroadcast(i);
    }


    /**
     * Headset buttons and the remote control client are registered when a bound client has status
     * listeners, when playing, or when holding audio focus. Example: bound with no listeners,
     * paused, no focus gives unregistered. When the client ends up registered, its metadata is
     * refreshed.
     */
    private void updateHeadsetButtonReceiver() {
        mHandler.removeMessages(MSG_UPDATE_HEADSET_BUTTON_RECEIVER);
        boolean willProcess = false;
        boolean hasStatusListeners;
        synchronized (callbackLock) {
            int hasListeners = mUpdateListeners.getActualCount();
            hasStatusListeners = hasListeners > 0;
        }
        if ((mIsBinded && hasStatusListeners)
                || mController.isPlaying() || mController.hasAudioFocus()) {
            willProcess = true;
        }
        mHeadsetButtonReceiverProcessor.setRegistered(willProcess);
        if (mRemoteControlClient != null) {
            mRemoteControlClient.setRegistered(willProcess);
            if (mRemoteControlClient.isRegistered()) {
                updateRemoteControlData(mController.getMPDStatus());
            }
        }
    }

    /**
     * Acts only when the need for foreground changes. A null status counts as STOPPED, so
     * status.getSong() is reached only with a real status. stopForeground(false) leaves the
     * notification visible after a pause until hideNotification removes it.
     */
    private void updateForegroundState(MPDStatus status) {
        STATUS playStatus = status != null ? status.status : STATUS.STOPPED;
        boolean needForeground = playStatus == STATUS.PLAYING
                || playStatus == STATUS.BUFFERING;
        if (mInForeground != needForeground) {
            Log.v("PelvaZoMPD::updateForegroundState: new=" + needForeground);

            if (needForeground) {
                PlaybackData playbackData = mCachePlaybackData.get(status.getSong());
                Notification notification =
                        NotificationUtilities.createPlayNotificationObjectModern(this,
                                status, playbackData != null ? playbackData.mArtForNotification : null);
                startForeground(NotificationUtilities.PLAY_NOTIFY_ID, notification);
                mNotificationWasSet = true;
            } else {
                stopForeground(false);
            }
            mInForeground = needForeground;
        }
    }

    private LyricPlayerLib getLyricPlayer() {
        return (LyricPlayerLib) getApplication();
    }

    private PreferenceTools getPreferences() {
        return ((LyricPlayerLib) getApplication()).getPreferences();
    }

    private PelvaZoProtocol getPelvaZoProtocol() {
        return ((LyricPlayerLib) getApplication()).getPelvaZoProtocol();
    }

    /**
     * Debug hook reached from the binder that redirects API URLs to the given host.
     */
    public void overrideApiUrls(String host) {
        DebugToolsActivity.setApiUrls(host);
    }

    /**
     * Posts an update only when none is pending, so many triggers within 100 ms cause one update.
     */
    private void scheduleUpdateHeadsetButtonReceiver() {
        boolean exists = mHandler.hasMessages(MSG_UPDATE_HEADSET_BUTTON_RECEIVER);
        if (!exists) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_HEADSET_BUTTON_RECEIVER, DELAY_UPDATE_HEADSET_BUTTON_RECEIVER);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Public static
    // ///////////////////////////////////////////////////////////////////////////

    public static boolean handleHeadsetButtonReceiverIntent(Intent intent) {
        // Returns false when no live service exists. Otherwise returns what the processor reports
        // for handling the intent.
        WeakReference<PelvaZoMPD> instance = mInstance;
        if (instance == null) {
            Log.v("handleHeadsetButtonReceiverIntent: no service");
        } else {
            PelvaZoMPD mpd = instance.get();
            if (mpd == null) {
                Log.v("handleHeadsetButtonReceiverIntent: no service");
            } else {
                return mpd.mHeadsetButtonReceiverProcessor.handleIntent(intent, mpd.getPreferences());
            }
        }
        return false;
    }


    // ///////////////////////////////////////////////////////////////////////////
    // Headset button receiver processor
    // ///////////////////////////////////////////////////////////////////////////


    private HeadsetButtonProcessor createHeadsetButtonReceiverProcessor() {
        // Turns headset events into service command intents tagged HEADSET and runs them through
        // parseCommandIntent, like start commands. LONG_PRESS opens the now-playing screen
        // instead; events with no mapping do nothing.
        return new HeadsetButtonProcessor(this, mController.getAudioMgr()) {

            @Override
            protected void onHeadsetEvent(HeadsetEvent event) {
                String mpdAction = null;
                boolean showNowPlaying = false;
                switch (event) {
                case STOP:
                    mpdAction = "pelvazo.intent.action.HEADSET_STOP";
                    break;
                case PLAYPAUSE:
                    mpdAction = "pelvazo.intent.action.HEADSET_PLAY_PAUSE";
                    break;
                case NEXT:
                    mpdAction = "pelvazo.intent.action.HEADSET_SKIP_NEXT";
                    break;
                case PREV:
                    mpdAction = "pelvazo.intent.action.HEADSET_SKIP_PREV";
                    break;
                case CLICK:
                    mpdAction = "pelvazo.intent.action.HEADSET_SINGLE_CLICK";
                    break;
                case DOUBLE_CLICK:
                    mpdAction = "pelvazo.intent.action.HEADSET_DOUBLE_CLICK";
                    break;
                case LONG_PRESS:
                    showNowPlaying = true;
                    break;
                default:
                    break;
                }
                if (!TextUtils.isEmpty(mpdAction)) {
                    parseCommandIntent(createIntent(PelvaZoMPD.this, mpdAction, CommandOrigin.HEADSET));
                } else if (showNowPlaying) {
                    Intent intent = TWUriParser.getNowPlayingIntent(PelvaZoMPD.this);
                    // NEW_TASK is required to start an activity from a service context. CLEAR_TOP
                    // reuses an existing now-playing screen in that task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PelvaZoMPD.this.startActivity(intent);
                }
            }

        };
    }


    /**
     * Must run after the headset processor exists, because the client is built around that
     * processor's receiver component.
     */
    private RemoteControlClientCompat createRemoteControlClient() {
        return RemoteControlClientCompat.createInstance(this,
                mController.getAudioMgr(),
                mHeadsetButtonReceiverProcessor.getReceiverComponentName());
    }

    @SuppressLint("InlinedApi")
    private void updateRemoteControlData(MPDStatus status) {
        if (mRemoteControlClient != null && mRemoteControlClient.isRegistered()) {
            MetadataEditorCompat metaData = mRemoteControlClient.editMetadata(true);
            if (status.mode == MODE.SHOUTCAST) {
                metaData.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, status.title);
                metaData.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, status.artist);
                switch (status.status) {
                case PLAYING:
                    mRemoteControlClient.setTransportControlFlags(RemoteControlClientCompat.FLAG_KEY_MEDIA_STOP);
                    break;
                case PAUSED:
                case STOPPED:
                    mRemoteControlClient.setTransportControlFlags(RemoteControlClientCompat.FLAG_KEY_MEDIA_PLAY);
                    break;
                default:
                    mRemoteControlClient.setTransportControlFlags(RemoteControlClientCompat.FLAGS_KEY_MEDIA_NONE);
                    break;
                }
            } else if (status.mode == MODE.LOCAL) {
                Song song = status.getSong();

                Bitmap sourceBitMap = null;
                PlaybackData playbackData = mCachePlaybackData.get(song);
                // The cached bitmap is copied, so the metadata editor gets a separate bitmap
                // object rather than the cached one.
                if (playbackData != null && playbackData.mArtForNotification != null) {
                    sourceBitMap = playbackData.mArtForNotification.copy(playbackData.mArtForNotification.getConfig(), false);
                }
                metaData.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, song.album);
                metaData.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.artist);
                metaData.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.title);
                metaData.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, song.duration);
                metaData.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, sourceBitMap);

                mRemoteControlClient.setTransportControlFlags(
                    RemoteControlClientCompat.FLAG_KEY_MEDIA_PLAY_PAUSE
                    | RemoteControlClientCompat.FLAG_KEY_MEDIA_NEXT
                    | RemoteControlClientCompat.FLAG_KEY_MEDIA_PREVIOUS);
            } else {
                mRemoteControlClient.setTransportControlFlags(RemoteControlClientCompat.FLAGS_KEY_MEDIA_NONE);
            }
            // A failure while applying metadata is logged only, so the play state below is still
            // updated.
            try {
                metaData.apply();
            } catch (Throwable exception) {
                Log.e("PelvaZoMPD::updateRemoteControlData: apply failed", exception);
            }
            // Statuses not listed keep PLAYSTATE_NONE. The error statuses map to PLAYSTATE_ERROR,
            // and the last.fm query is shown as buffering.
            int newStatus = RemoteControlClientCompat.PLAYSTATE_NONE;
            switch (status.status) {
            case PLAYING:
                newStatus = RemoteControlClientCompat.PLAYSTATE_PLAYING;
                break;
            case PAUSED:
                newStatus = RemoteControlClientCompat.PLAYSTATE_PAUSED;
                break;
            case STOPPED:
                newStatus = RemoteControlClientCompat.PLAYSTATE_STOPPED;
                break;
            case SD_ERROR:
            case COMMUNICATIONS_ERROR:
            case NO_PLAYABLE_FILES:
            case UNSUPPORTED_CODEC:
            case LAST_FM_AUTH_ERROR:
                newStatus = RemoteControlClientCompat.PLAYSTATE_ERROR;
                break;
            case BUFFERING:
            case QUERYING_LAST_FM:
                newStatus = RemoteControlClientCompat.PLAYSTATE_BUFFERING;
                break;
            default:
                break;
            }

            mRemoteControlClient.setPlaybackState(newStatus);
        }
    }


    // ///////////////////////////////////////////////////////////////////////////
    // Static(ish) methods to call MPD from external clients.
    // ///////////////////////////////////////////////////////////////////////////

    public static boolean isPlaying() {
        boolean out = false;
        WeakReference<PelvaZoMPD> instance = mInstance;
        if (instance != null) {
            PelvaZoMPD mpd = instance.get();
            if (mpd != null) {
                out = mpd.mController.isPlaying();
            }
        }
        return out;
    }

    /**
     * Builds an explicit intent to this service. The origin name is what parseCommandIntent reads
     * back.
     */
    public static Intent createIntent(Context context, String action, CommandOrigin origin) {
        Intent intent = new Intent(context, PelvaZoMPD.class);
        intent.setAction(action);
        intent.putExtra("pelvazo.intent.extra.origin", origin.name());
        return intent;
    }

    public static PendingIntent createPendingIntent(Context context, String action, CommandOrigin origin) {
        // Request code and flags are 0. PendingIntent matching ignores extras, so two calls with
        // the same action but different origins share one PendingIntent, and the first one's
        // extras stay in effect.
        return PendingIntent.getService(context, 0, createIntent(context, action, origin), 0);
    }

    /**
     * Returns null for a null or empty song, or when no service is alive. The entry returned may
     * still be the placeholder without art.
     */
    public static PlaybackData getPlaybackDataForSong(Song song) {
        PlaybackData out = null;
        if (song != null && !song.isEmpty()) {
            WeakReference<PelvaZoMPD> instance = mInstance;
            if (instance != null) {
                PelvaZoMPD mpd = instance.get();
                if (mpd != null) {
                    out = mpd.mCachePlaybackData.get(song);
                }
            }
        }
        return out;
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Binder
    //
    // ///////////////////////////////////////////////////////////////////////////
    private static class Binder extends IPelvaZoMPD.Stub {
        private static final String SVC_KILLED_MSG = "Could not respond to remote function call. " +
                "MPD has already been destroyed.  If you see this, " +
                "it's prolly because of a platform bug.";
        private PelvaZoMPD mService = null;

        public Binder(PelvaZoMPD s) {
            mService = s;
        }

        public void destroy() {
            mService = null;
        }

        private boolean cannotRespond() {
            return mService == null;
        }

        @Override
        public void startPlayingShoutCast(ShoutCastStation station) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                mService.mController.startPlayingShoutCast(station);
            }
        }

        @Override
        public void addCurrentStationFavorites() throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.resetInactiveTimer();
                // Nothing is saved when no ShoutCast station is current.
                ShoutCastStation cur = mService.mController.getCurrentShoutcastStation();
                if (cur != null) {
                    ShoutCastData.addStation(mService.getApplicationContext(), cur, true, false);
                }
            }
        }

        @Override
        public void startPlayingSongs(Song[] songs, int position) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                mService.mController.startPlayingSongs(songs, position);
            }
        }

        @Override
        public void startPlayingSongsAtTimeIndex(Song[] songs, int position, int seekTo) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                mService.mController.startPlayingSongs(songs, position, seekTo);
            }
        }


        @Override
        public boolean addAlbumToQueue(int album_id, int modo) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                // The album id goes in the second argument and the others are zero. The artist and
                // playlist variants below use the first and third arguments the same way.
                return mService.mController.addToQueue(0, album_id, 0, modo);
            }
        }

        @Override
        public boolean addArtistToQueue(int artist_id, int modo) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                return mService.mController.addToQueue(artist_id, 0, 0, modo);
            }
        }

        @Override
        public boolean addPlaylistToQueue(int playlist_id, int modo) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                return mService.mController.addToQueue(0, 0, playlist_id, modo);
            }
        }

        @Override
        public boolean addSongIdsToQueue(int[] songIds, int modo) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                // The primitive id array is converted to Integer ids before queuing.
                return mService.mController.addToQueue(AbstractSongPlaylist.intIdsToIntegerIds(songIds), modo);
            }
        }

        @Override
        public boolean addSongsToQueue(Song[] song_ids, int modo) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                return mService.mController.addToQueue(song_ids, modo);
            }
        }

        @Override
        public void moveSongTo(int oldPos, int newPos) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                mService.mController.moveSongToPosition(oldPos, newPos);
            }
        }

        @Override
        public void deleteFromQueue(int[] pSongs) throws RemoteException {
             if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                mService.mController.deleteFromQueue(pSongs);
            }
        }

        @Override
        public void deleteFromQueueByPosition(int pPos) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                mService.mController.deleteFromQueueByPosition(pPos);
            }
        }

        @Override
        public SongsPlayQueueInfo getSongsPlayQueueInfo() {
            // Returns null rather than throwing once the service is gone.
            if (cannotRespond()) {
                return null;
            } else {
                mService.resetInactiveTimer();
                return mService.mController.getSongsPlayQueueInfo();
            }
        }

        @Override
        public void playPosition(int position) {
            // Does nothing once the service is gone.
            if (!cannotRespond()) {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                mService.mController.playOnPositionInCurrentQueue(position);
            }
        }

        //--------------------------------------------------------------------------
        // Notification Client Callback Methods
        //--------------------------------------------------------------------------
        /**
         * Call needed by client to let service know it should publish status updates
         * @throws  RemoteException
         */
        @Override
        public void addStatusChangedListener(IStatusChangedListener mCb) throws RemoteException {
            // Registering triggers onChanged, and so a headset-receiver recheck. The current
            // status is then sent straight to the new client, outside callbackLock, so it need not
            // wait for the next change. The status is sent even if register returned false.
            if (cannotRespond()) {
                throw new RemoteException();
            }
            mService.resetInactiveTimer();
            mService.mUpdateListeners.register(mCb);
            mCb.onStatusChanged(mService.mController.getMPDStatus());
        }

        /**
         * Call needed by client to let service know it shouldn't publish updates anymore
         * @throws RemoteException
         */
        @Override
        public void removeStatusChangedListener(IStatusChangedListener mCb) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            }
            mService.resetInactiveTimer();
            // Unregistering also triggers onChanged and a headset-receiver recheck.
            mService.mUpdateListeners.unregister(mCb);
        }

        @Override
        public void pauseIfPlaying() throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            }
            mService.resetInactiveTimer();
            mService.mLastCommandOrigin = CommandOrigin.BINDER;
            mService.mController.pauseIfPlaying();
        }

        @Override
        public MPDStatus getMPDStatus() throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            }
        	mService.resetInactiveTimer();
        	return mService.mController.getMPDStatus();
        }

        @Override
        public void seek(int pos) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            }
        	mService.resetInactiveTimer();
            mService.mLastCommandOrigin = CommandOrigin.BINDER;
            mService.mController.seek(pos);
        }

        @Override
        public void skipBack() throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            }
        	mService.resetInactiveTimer();
            mService.mLastCommandOrigin = CommandOrigin.BINDER;
            mService.mController.skipBack();
        }

        @Override
        public void skipForward() throws DeadObjectException {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                // Passes true to the controller's skipForward.
                mService.mController.skipForward(true);
            }
        }

        @Override
        public void startPlayingSongIds(int[] songIds, int pos) {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                mService.mController.startPlayingSongIds(songIds, pos, 0);
            }
        }

        @Override
        public boolean startPlaying(int artist_id, int album_id, int playlist,
                boolean random, String filter,
                int position, int song_id) throws DeadObjectException {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
                return false;
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                return mService.mController.startPlaying(artist_id, album_id, playlist,
                        random, filter,
                        position, song_id);
            }
        }

        @Override
        public void stop() throws DeadObjectException {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                mService.mController.stop();
            }
        }

        @Override
        public void stopExit() throws DeadObjectException {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
            } else {
                // Stopping is posted to the handler, so controller stop and forceStop run on the
                // main looper; the inactivity timer is not reset.
                mService.mHandler.sendEmptyMessage(MSG_STOP_PLAYBACK_AND_SERVICE);
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
            }
        }

        @Override
        public void togglePause() throws DeadObjectException {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                mService.mController.togglePause();
            }
        }

        @Override
        public int getCurrentPosition() throws DeadObjectException {
            // A destroyed service gives 0 here, as in getBufferingPercentage and getDuration.
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
                return 0;
            } else {
                mService.resetInactiveTimer();
                return mService.mController.getCurrentPosition();
            }
        }

        @Override
        public int getBufferingPercentage() throws DeadObjectException {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
                return 0;
            } else {
                mService.resetInactiveTimer();
                return mService.mController.getBufferingPercentage();
            }
        }

        @Override
        public int getDuration() throws DeadObjectException {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
                return 0;
            } else {
                mService.resetInactiveTimer();
                return mService.mController.getDuration();
            }
        }

        @Override
        public void setShuffle(boolean mode) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            }
            mService.mLastCommandOrigin = CommandOrigin.BINDER;
            mService.mController.setShuffleFlag(mode);

        }

        @Override
        public void pausePlaybackInitially() throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            }
            mService.mLastCommandOrigin = CommandOrigin.BINDER;
            mService.mController.pausePlaybackInitially();
        }

        @Override
        public void updateSongInfo(Song song) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                Log.e("Pelvazo", "updateSongInfo artist: " + song.artist + " title: " + song.title);
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                mService.mController.updateSongInfo(song);
            }
        }

        @Override
        public boolean getShuffle() throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                return mService.mController.getShuffleFlag();
            }
        }

        @Override
        public void setRepeatMode(PlayerRepeatMode repeatMode) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            }
            mService.mLastCommandOrigin = CommandOrigin.BINDER;
            mService.mController.setRepeatFlag(repeatMode);
        }

        @Override
        public PlayerRepeatMode getRepeatMode() throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                return mService.mController.getRepeatFlag();
            }
        }


        @Override
        public void setLiked(boolean isLiked) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.mController.setLiked(isLiked);
            }
        }

        @Override
        public boolean isLiked() throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                return mService.mController.isLiked();
            }
        }

        @Override
        public String getTwobbleId() {
            // Returns an empty string once the service is gone.
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
                return "";
            } else {
                return mService.mController.getTwobbleId();
            }
        }

        @Override
        public void setTwobbleId(String id) {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
            } else {
                mService.mController.setTwobbleId(id);
            }
        }

        @Override
        public void sendScrobble(MPDStatus status)  throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                // A client-supplied status goes through the same thresholds and metadata checks as
                // the ones the controller reports.
                mService.sendScrobble(status);
            }
        }

        @Override
        public int getNumberOfEqualizerBands() {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
                return 0;
            } else {
                return mService.mController.getNumberOfEqualizerBands();
            }
        }

        @Override
        public int[] getEqualizerRange() {
            // Returns null once the service is gone, while getNumberOfEqualizerBands returns 0.
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
                return null;
            } else {
                return mService.mController.getEqualizerRange();
            }
        }

        @Override
        public void setEqualizerLevel(int band, int gain) {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
            } else {
                mService.mController.setEqualizerLevel(band, gain);
            }
        }

        @Override
        public void setEqualizerEnabled(boolean enabled) {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
            } else {
                mService.mController.setEqualizerEnabled(enabled);
            }
        }

        @Override
        public int getEqualizerLevel(int band) throws RemoteException {
            // Unlike the other equalizer methods, this one both logs and throws when the service
            // is gone.
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
                throw new RemoteException();
            } else {
                return mService.mController.getEqualizerLevel(band);
            }
        }

        @Override
        public boolean hasEqualizer() {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
                return false;
            } else {
                return mService.mController.hasEqualizer();
            }
        }

        @Override
        public void overrideApiUrls(String prefix) {
            if (cannotRespond()) {
                Log.w(SVC_KILLED_MSG);
            } else {
                mService.overrideApiUrls(prefix);
            }
        }

        @Override
        public void startPlayingLastFM(String url) throws RemoteException {
            if (cannotRespond()) {
                throw new RemoteException();
            } else {
                mService.resetInactiveTimer();
                mService.mLastCommandOrigin = CommandOrigin.BINDER;
                mService.mController.startPlayingLastFM(url);
            }
        }

    }

    /**
     * Source of the last player command, kept in mLastCommandOrigin. Only NOTIFICATION is compared
     * in this service: it keeps the notification visible while not playing.
     */
    public enum CommandOrigin {
        /**
         * Value set in onCreate before any command has arrived.
         */
        NONE,

        /**
         * Recorded by binder methods that change playback or the queue.
         */
        BINDER,

        /** Events from headset (such as user hooked new headset and start pressing events) */
        HEADSET,

        /** From app widget */
        WIDGET,

        /** From notification, such as pop-up, panel or big graphical notification */
        NOTIFICATION
    }

}
