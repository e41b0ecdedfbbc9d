/*
 * Appends each lyrics line to the current item's lyrics, joined by newlines.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class LyricsLineListener implements EndTextElementListener {
	final TrendingParser2 parent;
	LyricsLineListener(TrendingParser2 parser) { this.parent = parser; }
	
	@Override
	public final void end(String body) {
		String oldLyrics = "";
		if(parent.currentItem.getLyrics() != null) {
			oldLyrics = parent.currentItem.getLyrics();
			// A newline is added only when one is missing, so a trailing newline is not doubled;
			// "a" plus "b" gives "a\nb".
			if(!parent.currentItem.getLyrics().endsWith("\n")) {
				oldLyrics += "\n";
			}
		}
		oldLyrics += body;
		parent.currentItem.setLyrics(oldLyrics);
	}
}
