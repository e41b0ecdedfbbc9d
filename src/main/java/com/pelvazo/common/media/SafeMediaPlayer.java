/*
 * Extends MediaPlayer so that isPlaying, getCurrentPosition and seekTo catch
 * IllegalStateException. Instead of throwing, they return false or 0, or do nothing.
 */
package com.pelvazo.common.media;

import android.media.MediaPlayer;

public class SafeMediaPlayer extends MediaPlayer {

	public synchronized boolean isPlaying() {
		boolean playing = false;
		try {
			playing = super.isPlaying();
		}
		catch(IllegalStateException e) {
			
		}
		return playing;
	}
	
	public int getCurrentPosition() {
		int pos = 0;
		try {
			pos = super.getCurrentPosition();
		}
		catch(IllegalStateException e) {
			
		}
		return pos;
	}
	
	public void seekTo(int msec) {
		try {
			super.seekTo(msec);
		}
		catch(IllegalStateException e) {
			
		}
	}
	
	/**
	 * Synchronized along with isPlaying, so a reset and a playing check on this object never
	 * overlap.
	 */
	public synchronized void reset() {
		super.reset();
	}
	
}
