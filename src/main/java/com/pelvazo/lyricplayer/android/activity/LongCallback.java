/*
 * Callback that receives a position value in milliseconds.
 */
package com.pelvazo.lyricplayer.android.activity;

public interface LongCallback {
    void onPositionChanged(long milliseconds);
}
