/*
 * Value callback that casts the delivered value to Song and passes it to onSongChanged on the
 * fragment; a value that is not a Song throws ClassCastException.
 */
package com.pelvazo.lyricplayer.android.player;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.common.activity.ValueCallback;

final class SongCallback implements ValueCallback { // begin class SongCallback

	final MusicPlayerControlsFragment fragment;
	SongCallback(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void accept(Object value) {
		Song song = (Song) value;

		this.fragment.onSongChanged(song);
	}

}
