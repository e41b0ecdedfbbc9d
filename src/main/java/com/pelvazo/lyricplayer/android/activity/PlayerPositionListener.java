package com.pelvazo.lyricplayer.android.activity;

/**
 * Receives player position updates.
 */
public interface PlayerPositionListener {
    /**
     * Position as returned by the service's getCurrentPosition, called only when it differs from
     * the last value.
     */
    public void onPositionChanged(long position);
}
