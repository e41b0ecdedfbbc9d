/*
 * Stores the text of a song's title node as the current item's title when that node ends.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class TitleEndListener implements EndTextElementListener {
	final SongboxListParser parent;

	TitleEndListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end(String title) {
		parent.item.setTitle(
				title);
	}
}
