/*
 * Declares a public interface with no methods, requiring nothing of implementers.
 */
package com.pelvazo.lyricplayer.android.player;

public interface PlayerCallbacks {
}
