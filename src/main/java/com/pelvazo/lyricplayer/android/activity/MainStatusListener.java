/*
 * Listener for player status and play queue changes, with one combined call for when both change
 * together.
 */
package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.common.media.MPDStatus;

/**
 * Receives changes of the player status and of the play queue.
 */
public interface MainStatusListener {

    /**
     * Called with a new status of the player.
     */
    void onStatusChanged(MPDStatus mpdStatus);

    void onPlayQueueChanged();

    /**
     * Receives both kinds of change in one call, along with the new status.
     */
    void onStatusAndQueueChanged(MPDStatus mpdStatus);

}
