/*
 * Deferred action that plays one song by wrapping it in a one-element array for the owner's player
 * helper.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.model.Song;

final class PlaySongTask implements Runnable {

	final IntentHandler owner;
	private final Song song;

	PlaySongTask(IntentHandler owner, Song song) {
		this.owner = owner;
		this.song = song;
	}

	@Override
	public final void run() {
		owner.mainActivity.getMediaPlayerHelper().startPlayingMusic(new Song[] {song}, 0);
	}

}
