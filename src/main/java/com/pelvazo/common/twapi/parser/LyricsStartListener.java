/*
 * Sets the parser's lineIndex back to 0 whenever a song's lyrics node starts, before any of its
 * line children are read.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class LyricsStartListener implements StartElementListener {
	final SongboxListParser parent;

	LyricsStartListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void start(Attributes attributes) {
		parent.lineIndex = 0;
	}
}
