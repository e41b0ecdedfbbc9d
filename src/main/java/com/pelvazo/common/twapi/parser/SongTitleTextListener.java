/*
 * Takes the current song's titleId from the title element's id attribute at element start, and its
 * title from the element text at element end.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import org.xml.sax.Attributes;

final class SongTitleTextListener implements TextElementListener {

	private final UserSongParser owner;	
	
	SongTitleTextListener(final UserSongParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String title) {
		owner.currentSong.title = title;
	}

	@Override
	public void start(final Attributes attributes) {
		owner.currentSong.titleId = attributes.getValue("", "id");
	}

}
