/*
 * Deferred action that wraps one song in a one-element array and passes it to the player helper's
 * playSongs.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.model.Song;

final class QueueSongTask implements Runnable {

	final IntentHandler owner;
	private final Song song;

	QueueSongTask(IntentHandler owner, Song song) {
		this.owner = owner;
		this.song = song;
	}

	@Override
	public final void run() {
		owner.mainActivity.getMediaPlayerHelper().startPlayingMusic(new Song[] {song}, 0);
	}

}
