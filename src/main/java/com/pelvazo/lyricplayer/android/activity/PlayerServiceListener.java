package com.pelvazo.lyricplayer.android.activity;

import com.pelvazo.common.media.MPDStatus;

/**
 * Pass as many service changes as needed. To figure out what has changed keep
 * track of the MPDstate.
 */
public interface PlayerServiceListener {
    /**
     * Also called immediately for a listener added while connected; the status can be null before
     * the first status arrives.
     */
    public void onServiceConnected(MPDStatus status);

    public void onStatusChanged(MPDStatus status);

    /** Just some songs added/removed or position. Reload the play queue. */
    public void onPlayQueueChanged();
}
