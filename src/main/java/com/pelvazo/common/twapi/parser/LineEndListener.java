/*
 * Passes the text of each lyrics/line node to the current item's setLyrics when the line ends;
 * each call receives only that one line's text.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class LineEndListener implements EndTextElementListener {
	final SongboxListParser parent;

	LineEndListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end(String lyricsAsOneBlock) {
		parent.item.setLyrics(lyricsAsOneBlock);
	}
}
