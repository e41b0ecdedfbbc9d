/*
 * Playback and volume operations that the audio focus handling drives.
 */
package com.pelvazo.common.audio;

public interface PlaybackController {
	
	public void pauseIfPlaying();
	
	public void togglePause();
	
	public boolean isPlaying();
	
	public int getVolume();
	
	public void setVolume(int newVolume);
}
