/*
 * Copies the text of a song's artist node onto the current item when that node ends.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class ArtistEndListener implements EndTextElementListener {
	final SongboxListParser parent;

	ArtistEndListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end(String artist) {
		parent.item.setArtist(
				artist);
	}
}
