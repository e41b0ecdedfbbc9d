/*
 * Keeps the window's keep-screen-on flag in line with the fragment's backlight mode, the keep-on
 * preference and whether the player is buffering or playing. Each input change goes through
 * scheduleUpdate, which queues at most one message, so several changes collapse into a single
 * updateBacklight pass on the handler. Call start before activate so the preference is loaded and
 * watched, and call stop to detach the listener and drop pending messages.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.fragments.KeepBacklight;
import com.pelvazo.lyricplayer.android.preferences.PreferenceListener;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

/**
 * Controls keeping the backlight on or off. When not active, the backlight will
 * turn off, and will not be activated. When active, the backlight is kept on
 * according to the current fragment's mode, the user preference and whether the
 * player is loading/playing a song.
 */
public final class BacklightController {

    /**
     * Read by the helper listeners through their owner reference.
     */
    MainTabbedActivity activity;
    private Handler handler;

    //
    // Internal state.
    //
    private KeepBacklight.Mode mode;
    /**
     * Written by PreferenceChangeListener, which schedules an update only when the value actually
     * changes.
     */
    boolean keepOnPreference;
    /**
     * Set by PlayerStatusListener from each status, and reset to false whenever updateBacklight
     * leaves that listener detached.
     */
    boolean playerBuffering;
    private boolean active;
    /**
     * Records whether this controller added FLAG_KEEP_SCREEN_ON, so the flag is added or cleared
     * only when the decision changes.
     */
    private boolean backlightOn;
    private PreferenceListener preferenceListener;
    /**
     * Non-null exactly while registered with the menu builder's status listeners.
     */
    private MainStatusListener playerStatusListener;

    /**
     * Constructs a backlight controller.
     * 
     * @param activity the activity.
     */
    public BacklightController(MainTabbedActivity activity) {
        this.activity = activity;
        handler = new BacklightHandler(this);
    }

    /**
     * Starts listening to preferences.
     */
    public void start() {
        PreferenceTools preferenceTools = activity.getPreferenceTools();
        keepOnPreference = preferenceTools.isKeepScreenOnInPlayer();
        preferenceListener = new PreferenceChangeListener(this);
        preferenceTools.addKeepScreenOnInPlayerListener(preferenceListener);
    }

    /**
     * Makes the controller active.
     * 
     * @param fragment the fragment whose backlight mode applies.
     */
    public void activate(Fragment fragment) {
        active = true;
        mode = modeOf(fragment);
        scheduleUpdate();
    }

    /**
     * Makes the controller inactive, which turns the backlight off.
     */
    public void deactivate() {
        // Updates immediately instead of scheduling, so the flag is cleared before deactivate
        // returns.
        active = false;
        updateBacklight();
    }

    /**
     * Stops listening to preferences and drops pending updates.
     */
    public void stop() {
        activity.getPreferenceTools().removeListener(preferenceListener);
        preferenceListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Updates the backlight mode from the given fragment.
     */
    public void updateFragment(Fragment fragment) {
        mode = modeOf(fragment);
        scheduleUpdate();
    }

    //
    // Internal.
    //

    void scheduleUpdate() {
        // The check keeps at most one UPDATE_FRAGMENT message queued. Three quick changes
        // therefore still lead to a single updateBacklight call, which reads the latest fields.
        if (!handler.hasMessages(BacklightHandler.UPDATE_FRAGMENT)) {
            handler.sendEmptyMessage(BacklightHandler.UPDATE_FRAGMENT);
        }
    }

    void updateBacklight() {
        // Cancel already pending message
        handler.removeMessages(BacklightHandler.UPDATE_FRAGMENT);

        // When not active, the backlight goes off.
        // Otherwise, make it reflect the current state.
        boolean newBacklightStatus;
        if (active) {
            if (mode == KeepBacklight.Mode.ALWAYS) {
                newBacklightStatus = true;
            } else if (mode == KeepBacklight.Mode.PLAYER) {
                // Both conditions must hold: with the preference on but the player paused, the
                // backlight stays off.
                newBacklightStatus = keepOnPreference && playerBuffering;
            } else if (mode == KeepBacklight.Mode.PLAYER_PREFERENCE_ONLY) {
                newBacklightStatus = keepOnPreference;
            } else {
                newBacklightStatus = false;
            }
        } else {
            newBacklightStatus = false;
        }

        // Turn keep-screen on and off as necessary.
        if (newBacklightStatus) {
            if (!backlightOn) {
                Log.debug("backLightOn");
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                backlightOn = true;
            }
        } else {
            if (backlightOn) {
                Log.debug("backLightOff");
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                backlightOn = false;
            }
        }


        // Listen to the player status only while active, with the preference on
        // and a mode that depends on playback.
        if (active
                && keepOnPreference
                && mode == KeepBacklight.Mode.PLAYER) {
            if (playerStatusListener == null) {
                playerStatusListener = new PlayerStatusListener(this);
                activity.getMenuBuilder().addStatusListener(playerStatusListener);
            }
        } else {
            if (playerStatusListener != null) {
                activity.getMenuBuilder().removeStatusListener(playerStatusListener);
                playerStatusListener = null;
            }
            // After detaching, no stale buffering state remains. A later reattach starts from
            // false until the next status arrives.
            playerBuffering = false;
        }
    }

    /**
     * A fragment that does not implement KeepBacklight, including null, gets NONE, which keeps the
     * backlight off.
     */
    private KeepBacklight.Mode modeOf(Fragment fragment) {
        KeepBacklight.Mode mode;
        if (fragment instanceof KeepBacklight) {
            mode = ((KeepBacklight)fragment).getFragmentBacklightMode();
        } else {
            mode = KeepBacklight.Mode.NONE;
        }
        return mode;
    }

}
