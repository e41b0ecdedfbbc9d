/*
 * Runnable that the controller posts with a 15000 ms delay while buffering is incomplete; if no
 * higher buffering report removes it first, it stops playback with ERROR_STALL_FAILED.
 */
package com.pelvazo.lyricplayer.android.common;

/**
 * Called by the timeout handler if the buffer percent does not change within a certain interval
 */
final class StallCheckTask implements Runnable {

	/* Member Variables */
	final MediaPlaybackController owner;
	
	StallCheckTask(MediaPlaybackController owner) {
		this.owner = owner;		
	}
	/**
	 * Called by the handler when the buffering hasn't been updated in the interval
	 */
	@Override
	public final void run() {
		// Notify of stall by failing
		owner.fail(MediaPlaybackController.ERROR_STALL_FAILED);
	}
}
