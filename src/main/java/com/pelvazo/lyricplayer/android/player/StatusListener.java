/*
 * Callbacks through which playback changes reach a view; PlaybackPopupDialog implements them and
 * registers through DialogListener.setStatusListener.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.VideoPlayer;

interface StatusListener {
	public void onStatusChanged(MPDStatus status);
	public void onPositionChanged(long position);
	public void onDurationChanged(long duration);
	public void onFavoriteChanged(boolean favorite);
	public void onVideoStateChanged(VideoPlayer.State<? extends VideoPlayer.StateData> newState);
}
