/*
 * Deferred action that gets a player helper from the owner's activity and plays the given songs,
 * starting at the given index.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.model.Song;

final class PlaySongsAtIndexTask implements Runnable {

	final IntentHandler owner;
	private final Song[] songs;
	private final int index;

	PlaySongsAtIndexTask(IntentHandler owner, Song[] songs, int index) {
		this.owner = owner;
		this.songs = songs;
		this.index = index;
	}

	@Override
	public final void run() {
		owner.mainActivity.getMediaPlayerHelper().startPlayingMusic(songs, index);
	}

}
