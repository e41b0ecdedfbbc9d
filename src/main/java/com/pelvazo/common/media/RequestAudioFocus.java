/*
 * Tracks audio focus for music playback and reacts to each change through a listener registered by
 * requestAudioFocus. Before handling a change it saves the controller's volume unless it is
 * already ducking, so the pre-duck level survives repeated duck events. A permanent loss pauses, a
 * transient loss pauses and marks a restart, and a duckable loss drops the volume to one eighth.
 * Any gain is deferred by UNDUCK_DELAY on the shared Handler, and that Handler is cleared on every
 * change, so a loss arriving soon after a gain cancels the restore. Subclasses get onFocusChanged
 * when the gained or lost state flips.
 */
package com.pelvazo.common.media;

import android.media.AudioManager;
import android.os.Handler;

import com.pelvazo.common.Log;

/**
 * This class is used to request audio focus for Pelvazo Android clients.
 * Override the restartService method to implement a re-start of the service that Mpd runs on (necessary after a transient loss of focus).
 * 
 * onFocusChanged is called when there is a change in focus.
 *
 */

public abstract class RequestAudioFocus {
	/** Delay in ms before a regain of focus is handled and the effects of ducking are undone. **/
	private static final int UNDUCK_DELAY = 400;
	/**
	 * Volume restored after ducking; it is 0 until the first focus change.
	 */
	private int mSavedVolume = 0;
	/**
	 * Set only by a transient loss while playing; it tells the deferred regain to resume playback.
	 */
	private boolean mRestart = false;
	private boolean mDucking = false;
	/**
	 * Created on the constructing thread's looper, so deferred regains run on that thread.
	 */
	private final Handler mHandler = new Handler();
	private boolean mHasFocus;
	private AudioManager.OnAudioFocusChangeListener listener;
	private MPDController mpdController;
	private AudioManager audioManager;

	public RequestAudioFocus(AudioManager audioManager, MPDController controller) {
		Log.d("AudioFocus: Instantating new RequestAudioFocus. AudioManager hash "+audioManager);
		this.audioManager = audioManager;
		this.mpdController = controller;
		listener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				boolean hadf = mHasFocus;
				mHasFocus = (focusChange == AudioManager.AUDIOFOCUS_GAIN) || (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
						|| (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

				Log.d("PelvaZo", "AudioFocus Changed: " + focusChange + "hadf=" + hadf + " hasf="+mHasFocus);

				//record the begin volume
				if (mpdController != null) {
					// While ducking, the controller reports the lowered volume, so saving it then
					// would make unDuck restore the ducked level.
					if (!mDucking) {
						Log.d("PelvaZo", "AudioFocus: Saving volume " + mpdController.getVolume());

						mSavedVolume = mpdController.getVolume();
					} else {
						Log.d("PelvaZo", "AudioFocus: mDucking " + mDucking + " mpdController.isPlaying() " + mpdController.isPlaying()
								+ " But! We would be saving volume " + mpdController.getVolume());
					}
				}

				// Drop any deferred regain still pending from an earlier gain.
				mHandler.removeCallbacksAndMessages(null);
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS:
					Log.d("PelvaZo", "AudioFocus: Pausing for normal loss");
					mRestart = false;
					if (mpdController != null && mpdController.isPlaying()) {
						mpdController.pauseIfPlaying();
					}
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					Log.d("PelvaZo", "AudioFocus: Pausing for transient loss");
					if (mpdController != null && mpdController.isPlaying()) {
						mRestart = true;
						if (mpdController.isPlaying()) {
							mpdController.pauseIfPlaying();
						}
					}

					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					Log.d("PelvaZo", "AudioFocus: Ducking");
					if (mpdController != null && mpdController.isPlaying()) {
						mDucking = true;
						Log.d("PelvaZo", "AudioFocus: Dropping volume to " + (mSavedVolume / 8));
						// Integer division: a saved volume of 60 becomes 7, and anything below 8
						// becomes 0.
						mpdController.setVolume(mSavedVolume / 8);
					}
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					// defer this
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d("PelvaZo", "AudioFocus: Regaining focus.");
							if (mRestart) {
								mRestart = false;
								// After unbind there is no controller to resume, so the subclass
								// restarts the service instead and unDuck is skipped.
								if (mpdController == null) {
									restartService();
									return;
								} else if (!mpdController.isPlaying()) {
									mpdController.togglePause();
								}
							}
							unDuck();
						}
					}, UNDUCK_DELAY);

					break;
				default:
					Log.d("PelvaZo", "Unknown AudioFocus message received: " + focusChange);

				}

				if (hadf != mHasFocus) {
					onFocusChanged();
				}
			}
		};
	}

	protected void onFocusChanged() {

	}
	
	public int getSavedVolume(){
		return mSavedVolume;
	}

	protected abstract void restartService();

	private void unDuck() {

		if (mpdController == null) {
			Log.d("PelvaZo", "AudioFocus: Unducking on empty controller ");
		} else {
			Log.d("PelvaZo", "AudioFocus: Unducking volume to " + mSavedVolume + " Provided that isFadingVol is false "
					+ mpdController.isResumingVolume());
			mDucking = false;
			if (!mpdController.isResumingVolume()) {
				// don't pop up at the end of ducking if we started fading
				mpdController.setVolume(mSavedVolume);
			}
		}
	}

	public void requestAudioFocus() {
		int res = audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
			Log.w("PelvaZo", "AudioFocus: failed to re-gain focus");
		} else {
			Log.v("AudioFocus gained: hadf=" + mHasFocus);
			// The listener is not called for a granted request, so the flag is set here and
			// onFocusChanged fires only if focus was not already held.
			if (!mHasFocus) {
				mHasFocus = true;
				onFocusChanged();
			}
		}
	}

	/**
	 * After this, focus changes only update mHasFocus, and a pending transient restart calls
	 * restartService.
	 */
	public void unbind() {
		mpdController = null;
	};

	public boolean hasFocus() {
		return mHasFocus;
	}
}
