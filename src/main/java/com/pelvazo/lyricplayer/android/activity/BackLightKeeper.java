/*
 * Sets or clears FLAG_KEEP_SCREEN_ON from three inputs: the shown fragment's backlight mode, the
 * keep-screen-on-in-player preference and, in PLAYER mode, whether playback is playing or
 * buffering. Lifecycle, preference and fragment changes update these inputs and call
 * scheduleProcessState, which keeps at most one message queued. processState then recomputes the
 * flag and attaches or detaches a player service listener. onCreate must run first to register the
 * preference listener; onDestroy removes it and drops queued messages.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MPDStatus.STATUS;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.fragments.KeepBacklight;
import com.pelvazo.lyricplayer.android.fragments.KeepBacklight.Mode;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools.ChangeListener;

public class BackLightKeeper {

    private static final int MESSAGE_PROCESS_STATE = 1;

    private MainTabbedActivity mActivity;
    private Handler mHandler;

    private ChangeListener mChangeListener;
    private PlayerServiceListener mPlayerListener;

    /**
     * Mirrors whether the window flag is currently set, so the flag is added or cleared only on a
     * real change.
     */
    private boolean mKeepBackLight;

    private boolean mIsKeepScreenOnInPlayer;
    /**
     * Tracked only while the player listener is attached, and reset to false when it is removed.
     */
    private boolean mIsPlaying;

    private boolean mEnabled;
    private Mode mCurrentFragmentMode;


    public BackLightKeeper(MainTabbedActivity activity) {
        mActivity = activity;

        // MESSAGE_PROCESS_STATE goes to processState; any other message falls through to the
        // default Handler behaviour.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                boolean isHandled = true;
                switch(msg.what) {

                case MESSAGE_PROCESS_STATE:
                    processState();
                    break;

                default:
                    isHandled = false;
                }

                if (!isHandled) {
                    super.handleMessage(msg);
                }

            }

        };
    }

    public void onCreate() {
        PreferenceTools prefTools = mActivity.getPreferences();
        mIsKeepScreenOnInPlayer = prefTools.isKeepScreenOnInPlayer();
        mChangeListener = new ChangeListener() {
            @Override
            public void onPreferenceChanged(PreferenceTools tools) {
                boolean isKeepScreenOnInPlayer = mActivity.getPreferences().isKeepScreenOnInPlayer();
                // Reschedules only when the preference value actually changes.
                if (mIsKeepScreenOnInPlayer != isKeepScreenOnInPlayer) {
                    mIsKeepScreenOnInPlayer = isKeepScreenOnInPlayer;
                    scheduleProcessState();
                }
            }
        };
        prefTools.addKeepScreenOnInPlayerListener(mChangeListener);
    }

    public void onResume(Fragment currentFragment) {
        mEnabled = true;
        mCurrentFragmentMode = getFragmentBacklightMode(currentFragment);
        scheduleProcessState();
    }

    /**
     * Runs processState directly instead of scheduling it, so the screen flag is cleared and the
     * player listener removed before the activity finishes pausing.
     */
    public void onPause() {
        mEnabled = false;
        processState();
    }

    public void onDestroy() {
        mActivity.getPreferences().removeListener(mChangeListener);
        mChangeListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onFragmentShown(Fragment fragment) {
        mCurrentFragmentMode = getFragmentBacklightMode(fragment);
        scheduleProcessState();
    }

    /**
     * Several changes made before the message is handled lead to a single processState run.
     */
    private void scheduleProcessState() {
        if (!mHandler.hasMessages(MESSAGE_PROCESS_STATE)) {
            mHandler.sendEmptyMessage(MESSAGE_PROCESS_STATE);
        }
    }

    private void processState() {

        // Any queued run is made redundant by this call.
        mHandler.removeMessages(MESSAGE_PROCESS_STATE);

        boolean keepBacklight = false;
        if (mEnabled) {
            // ALWAYS keeps the screen on; PLAYER needs both the preference and active playback;
            // PLAYER_PREFERENCE_ONLY needs the preference alone; NONE or any other mode leaves it
            // off.
            if (mCurrentFragmentMode == Mode.ALWAYS) {
                keepBacklight = true;
            } else if (mCurrentFragmentMode == Mode.PLAYER) {
                if (mIsKeepScreenOnInPlayer && mIsPlaying) {
                    keepBacklight = true;
                } else {
                    keepBacklight = false;
                }
            } else if (mCurrentFragmentMode == Mode.PLAYER_PREFERENCE_ONLY) {
                keepBacklight = mIsKeepScreenOnInPlayer;
            }
        }

        if (keepBacklight) {
            backLightOn();
        } else {
            backLightOff();
        }

        // Playback state matters only in PLAYER mode while enabled with the preference on.
        // Otherwise the listener is removed and mIsPlaying reset, so stale state cannot keep the
        // screen on later.
        if (!mEnabled
                || !mIsKeepScreenOnInPlayer
                ||  mCurrentFragmentMode != Mode.PLAYER) {

            if (mPlayerListener != null) {
                mActivity.getPlayerConnection().removeServiceListener(mPlayerListener);
                mPlayerListener = null;
            }

            mIsPlaying = false;

        } else if (mPlayerListener == null) {

            mPlayerListener = new PlayerServiceListener() {
                @Override
                public void onStatusChanged(MPDStatus newStatus) {
                    onPlayerStatus(newStatus);
                }
                @Override
                public void onPlayQueueChanged() {
                }
                @Override
                public void onServiceConnected(MPDStatus status) {
                    onPlayerStatus(status);
                }

                private void onPlayerStatus(MPDStatus status) {
                    // Buffering counts as playing, so the screen stays on during stalls.
                    mIsPlaying = status.status == STATUS.BUFFERING || status.status == STATUS.PLAYING;
                    // Scheduled rather than run directly; the queued run sees the updated
                    // mIsPlaying.
                    scheduleProcessState();
                }
            };

            mActivity.getPlayerConnection().addServiceListener(mPlayerListener);

        }

    }

    private void backLightOn() {
        if (mKeepBackLight == false) {
            Log.d("backLightOn");
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mKeepBackLight = true;
        }
    }

    private void backLightOff() {
        if (mKeepBackLight == true) {
            Log.d("backLightOff");
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mKeepBackLight = false;
        }
    }

    private Mode getFragmentBacklightMode(Fragment fragment) {
        // Fragments that do not implement KeepBacklight get NONE, which turns the backlight hold
        // off.
        Mode out = Mode.NONE;
        if (fragment instanceof KeepBacklight) {
            out = ((KeepBacklight)fragment).getFragmentBacklightMode();
        }
        return out;
    }

}
