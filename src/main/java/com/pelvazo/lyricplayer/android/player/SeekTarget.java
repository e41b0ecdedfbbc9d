/*
 * What SeekHandler needs from a player: position, duration, playing state, seeking, and a notice
 * that seeking reached the end.
 */
package com.pelvazo.lyricplayer.android.player;

public interface SeekTarget { // begin SeekTarget
	public int getPosition();

	public int getDuration();

	public boolean isPlaying();

	public void seekTo(int seekTime);

	public void onSeekFinished();
}
