/*
 * Runnable that asks the controls fragment to refresh its controls each time it runs, so it can be
 * posted to a handler.
 */
package com.pelvazo.lyricplayer.android.player;

final class ControlsUpdateRunnable implements Runnable {
	// begin class ControlsUpdateRunnable

	final MusicPlayerControlsFragment fragment;
	ControlsUpdateRunnable(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void run() {
		this.fragment.updateControls();

	} // end run
}
