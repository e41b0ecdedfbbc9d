/*
 * Value callback that casts each delivered value to PlayerRepeatMode and hands it to
 * onRepeatModeChanged on the controls fragment. A value of another type throws ClassCastException
 * at the cast.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.media.PlayerRepeatMode;
import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

/** {@link ValueCallback} for repeat mode */
final class RepeatModeCallback implements ValueCallback { // begin class
															// RepeatModeCallback
	final MusicPlayerControlsFragment fragment;
	RepeatModeCallback(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void accept(Object arg0) {
		this.fragment.onRepeatModeChanged((PlayerRepeatMode) arg0);
	}
}
