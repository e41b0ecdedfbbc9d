/*
 * Wraps an MPDController behind the SlotRadioController interface. Playback, status and listener
 * calls go to that controller, while library population, slot rescue and error checks are no-ops
 * with fixed results. After destroy the controller reference is null, and most methods then return
 * zero or an empty status, or do nothing. Starting a playlist paused posts a delayed pause on a
 * Handler, and destroy cancels that pause before shutting the controller down.
 */
package com.pelvazo.common.slotradio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.pelvazo.common.media.MPDController.MPDCallbackListener;
import com.pelvazo.common.media.MPDController;
import com.pelvazo.common.media.MPDStatus;

/**
 * Slot Radio controller, which is a bit of a stub...
 */
public class SlotRadioControllerStub implements SlotRadioController {
    /**
     * Set to null by destroy; the null checks in the other methods rely on this so that calls
     * after teardown are harmless.
     */
    private MPDController mController;
    private MPDCallbackListener mListener;

    /** Used to defer pausing after playback has been started */
    private Handler mHandler = new Handler();

    public SlotRadioControllerStub(Context ctx, SharedPreferences prefsReader, String playerName, String softwareVersion) {
        mController = new MPDController(ctx, prefsReader, playerName, softwareVersion);        
    }

    /**
     * Cleans up this controller, disconnecting from the player.
     */
    public void destroy() {
        // Cancels a pause still pending from startPlayingPlaylist so it does not run after
        // teardown.
        mHandler.removeCallbacks(deferredPause);
        mController.shutdown();
        mController = null;
    }

    public MPDCallbackListener getCallbackListener() {
        return mListener;
    }

    public int getCurrentPosition() {
        return mController != null ? mController.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mController != null ? mController.getDuration() : 0;
    }

    public MPDStatus getMPDStatus() {
        return mController != null ? mController.getMPDStatus() : new MPDStatus(); 
    }

    public void nextSong() {
        if (mController != null) mController.skipForward();
    }
    
    public void pauseIfPlaying() {
        if (mController != null) mController.pauseIfPlaying();
    }

    public void populateSlotLibrary() {
        // Stubbed out
    }

    public void setCallbackListener(MPDCallbackListener listener) {
        if (mController != null) {
            // Map MPDController version to standalone version.
            mListener = listener;
            // Wraps the caller's listener so that status changes reach mListener. With no
            // controller, mListener is not updated and the old listener stays in place.
            mController.setCallbackListener(new MPDController.MPDCallbackListener() {
                @Override
                public void onStatusChanged(MPDStatus newStatus) {
                    mListener.onStatusChanged(newStatus);
                }
            });
        }
    }

    public void startPlayingPlaylist(int playlistId, boolean startPaused) {
        if (mController != null) {
            mController.startPlayingSongIds(playlistId, 0, 0);
            // The pause runs 500 ms later, so playback has already been started when
            // pauseIfPlaying is called.
            if (startPaused) mHandler.postDelayed(deferredPause, 500);
        }
    }

    private Runnable deferredPause = new Runnable() {
        public void run() {
            if (mController != null) mController.pauseIfPlaying();            
        }
    };

    public void startSlotRescue(SlotRescueProgressListener listener) {
        // Stubbed out
    }

    public void togglePause() {
        if (mController != null) mController.togglePause();
    }

    public int getErrorCode() {
        return SlotRadioController.ERROR_NO_ERROR;
    }

    /**
     * Always reports success, since the stub has no init that can fail.
     */
    public boolean retryInit() {
        // Stubbed out. Just say it worked.
        return true;
    }

}
