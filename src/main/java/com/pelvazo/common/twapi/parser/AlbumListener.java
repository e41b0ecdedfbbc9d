/*
 * Takes the current song's albumId from the album element's id attribute at element start, and the
 * album name from its text at element end.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import org.xml.sax.Attributes;

final class AlbumListener implements TextElementListener {
	private final UserSongParser owner;	
	
	AlbumListener(final UserSongParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String album) {
		owner.currentSong.album = album;
	}

	@Override
	public void start(final Attributes attributes) {
		owner.currentSong.albumId = attributes.getValue("", "id");
	}

}
