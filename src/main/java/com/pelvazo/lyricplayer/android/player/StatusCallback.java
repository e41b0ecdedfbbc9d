/*
 * Receives a player STATUS value, casts it from Object and forwards it to onStatusChanged on the
 * controls fragment. A value of any other type fails the cast.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.media.MPDStatus.STATUS;
import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class StatusCallback implements ValueCallback { // begin class
														// StatusCallback

	final MusicPlayerControlsFragment fragment;
	StatusCallback(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void accept(Object value) {
		STATUS status = (STATUS) value;

		this.fragment.onStatusChanged(status);
	} // end accept

}
