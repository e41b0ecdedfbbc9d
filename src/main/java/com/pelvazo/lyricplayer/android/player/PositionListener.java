/*
 * Long callback that turns each position change it receives into a seek on the controls fragment,
 * passing the time through unchanged.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.lyricplayer.android.activity.LongCallback;

final class PositionListener implements LongCallback { // begin class
														// PositionListener

	final MusicPlayerControlsFragment fragment;
	PositionListener(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onPositionChanged(long time) {
		this.fragment.seekTo(time);
	}

}
