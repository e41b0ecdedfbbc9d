/*
 * Repeating seek task for the controls fragment. While the progress slider is seeking, it moves
 * the position 10000 forward (direction 0) or back (direction 1) and reposts itself every 300 ms.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.R;

final class SeekRunnable implements Runnable { // begin class SeekRunnable
	private final int direction;
	final MusicPlayerControlsFragment fragment;
	public SeekRunnable(MusicPlayerControlsFragment fragment, int direction) {
		super();
		this.fragment = fragment;
		this.direction = direction;
	}

	@Override
	public void run() {
		if (fragment.progressSlider == null) {
			return;
		}

		if (fragment.progressSlider.isSeeking()) {
			try {
				if (0 == this.direction) { // Fast-forward
					int time = fragment.getTimeCurrent() + 10000;
					int duration = fragment.getTimeTotal();

					// Example: current 55000 and total 60000 give 65000, which is past the end, so
					// onSeekReachedEnd runs instead, and only when the total is positive.
					if (time <= duration) {
						fragment.seekTo(time);
					} else {
						if (duration > 0) {
							fragment.onSeekReachedEnd();
						}
					}

				} else if (1 == this.direction) { // Fast-rewind
					int time = fragment.getTimeCurrent() - 10000;
					if (time < 0) {
						time = 0;
					}

					fragment.seekTo(time);
				}
			} catch (Exception e) {
				Log.verboseTaggedWithThrowable(
						fragment.getString(R.string.pelvazo),
						"Error seeking in song", e);
			}

			// Reposts even after an error or after reaching the end, as long as the slider is
			// still seeking.
			fragment.handler.postDelayed(this, 300L);
		}
	}
} // end class SeekRunnable
