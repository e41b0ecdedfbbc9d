package com.pelvazo.common.slotradio;

import com.pelvazo.common.media.MPDController.MPDCallbackListener;
import com.pelvazo.common.media.MPDStatus;

import java.io.IOException;

/**
 * Main controller entry point for Slot Radio.
 */
public interface SlotRadioController {
    // =======================================================================
    // Constants for various errors underlying Slot Radio

    /** User has no SDCard */
    public static int ERROR_NO_SD = 1;
    /** Music folder contains something and is not a slot radio dir */
    public static int ERROR_SD_NOT_SR = 2;
    /** Music folder is valid but needs repair */
    public static int ERROR_SR_NEEDS_REPAIR = 3;
    /** Everything is fine */
    public static int ERROR_NO_ERROR = 0;

    // =======================================================================
    // Interface methods

    public void startPlayingPlaylist(int playlistId, boolean startPaused);
    /**
     * Implementations may be destroyed; callers should expect these to be no-ops afterwards.
     */
    public void togglePause();
    public void pauseIfPlaying();
    public MPDStatus getMPDStatus();
    /**
     * The stub returns 0 from this and getCurrentPosition once destroyed.
     */
    public int getDuration();
    public int getCurrentPosition();
    public void nextSong();
    public MPDCallbackListener getCallbackListener();
    /**
     * Listener receives status changes relayed from the underlying player.
     */
    public void setCallbackListener(MPDCallbackListener listener);

    /**
     * Cleans up this controller, disconnecting from the player.
     */
    public void destroy();

    /**
     * Requests the controller populate the slot library.
     */
    public void populateSlotLibrary();

    /**
     * Invoke if the user wants to rescue a slot.
     *
     * @param listener
     * @throws IOException
     */
    public void startSlotRescue(SlotRescueProgressListener listener) throws IOException;

    /**
     * Gets current error code (may be ERROR_NO_ERROR for no error)
     */
    public int getErrorCode();

    /**
     * Retries init if there was an error such as no SD card.
     */
    public boolean retryInit();
}
