/*
 * Receives every change of the controller's state code, together with the sender and both the old
 * and new states.
 */
package com.pelvazo.lyricplayer.android.common;

public interface PlaybackStateListener {
		void onStateChanged(MediaPlaybackController sender, PlayerState<?> oldState, PlayerState<?> newState);
}
