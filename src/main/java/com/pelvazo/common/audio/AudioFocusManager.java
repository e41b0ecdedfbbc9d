/*
 * Reacts to system audio focus changes for a playback controller. A temporary loss pauses
 * playback, a loss that allows ducking lowers the volume, and regaining focus undoes whichever of
 * the two this class did. The two flags and the saved volume are shared between the listener's
 * cases, so only playback this class paused is resumed and only volume it lowered is restored. The
 * listener is registered only through requestAudioFocus.
 */
package com.pelvazo.common.audio;

import android.media.AudioManager;

import com.pelvazo.common.Log;

public class AudioFocusManager {
	private PlaybackController mPlaybackController;
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener listener;
	
	private int mSavedVolume = 0;
	/**
	 * Set only on a transient loss while playing; a permanent loss clears it, so a later gain does
	 * not resume playback.
	 */
	private boolean mRestart = false;
	private boolean mDucking = false;

    public AudioFocusManager(AudioManager audioManager, PlaybackController pc) {
    	this.audioManager = audioManager;
    	mPlaybackController = pc;
    	
    	// Initialize AudioFocus listener
    	listener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				Log.d("PelvaZo", "Audio Focus Changed: " + focusChange);
				switch (focusChange)  {
				// Regain focus, restart or undo ducking
				case AudioManager.AUDIOFOCUS_GAIN:
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					// Resume what this class paused, then restore the volume if it was ducked.
					if (!mPlaybackController.isPlaying() && mRestart) {
						mRestart = false;
						mPlaybackController.togglePause();
					}
					if (mDucking) {
						mDucking = false;
						mPlaybackController.setVolume(mSavedVolume);
					}
					break;

				// Losing focus, stop, and duck if possible
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					if (mPlaybackController.isPlaying()) {
						mRestart = true;
						if (mPlaybackController.isPlaying()) {
							mPlaybackController.pauseIfPlaying();
						}
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					if (mPlaybackController.isPlaying()) {
						mDucking = true;
						mSavedVolume = mPlaybackController.getVolume();
						// Reduce to 1/8 volume
						mPlaybackController.setVolume(mSavedVolume / 8);
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					mRestart = false;
					if (mPlaybackController.isPlaying()) {
						mPlaybackController.pauseIfPlaying();
					}
					break;
				default:
					Log.d("PelvaZo", "Unknown AudioFocus message received: " + focusChange);
					break;
				}
			}
    	};
    }
    
    public void requestAudioFocus(){
    	audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
