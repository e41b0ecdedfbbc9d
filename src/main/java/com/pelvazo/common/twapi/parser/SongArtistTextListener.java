/*
 * Takes the current song's artistId from the artist element's id attribute at element start, and
 * the artist name from its text at element end.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import org.xml.sax.Attributes;

final class SongArtistTextListener implements TextElementListener {

	private final UserSongParser owner;	
	
	SongArtistTextListener(final UserSongParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String artist) {
		owner.currentSong.artist = artist;
	}

	@Override
	public void start(final Attributes attributes) {
		owner.currentSong.artistId = attributes.getValue("", "id");
	}

}
