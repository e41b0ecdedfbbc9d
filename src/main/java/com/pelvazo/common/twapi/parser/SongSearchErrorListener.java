package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import org.xml.sax.Attributes;

/**
 * Builds the song search error message as code, colon, then body; unlike the artist error
 * listener, it leaves errorCode untouched.
 */
final class SongSearchErrorListener implements TextElementListener {

	private final MusicSearchParser owner;
	
	SongSearchErrorListener(final MusicSearchParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String body) {
		owner.errorMessage += body;
	}

	@Override
	public void start(final Attributes attributes) {
		owner.errorMessage = attributes.getValue("code") + ':';
	}

}
