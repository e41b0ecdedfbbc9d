/*
 * Value callback that casts its argument to Boolean and reports it to the controls fragment as a
 * shuffle change.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class BooleanCallback implements ValueCallback { // begin class
														// BooleanCallback
	final MusicPlayerControlsFragment fragment;
	BooleanCallback(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void accept(Object arg0) {
		this.fragment.onShuffleChanged((Boolean) arg0);
	}

}
