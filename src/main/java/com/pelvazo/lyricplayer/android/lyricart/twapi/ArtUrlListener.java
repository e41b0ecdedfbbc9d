/*
 * Stores the text of an art_url element as the current entry's original-image URL, skipped when no
 * art entry is open.
 */
package com.pelvazo.lyricplayer.android.lyricart.twapi;

import android.sax.EndTextElementListener;

final class ArtUrlListener implements EndTextElementListener {

	final StockImagesParser parser;

	ArtUrlListener(StockImagesParser parser) {
		this.parser = parser;
	}
	
	@Override
	public final void end(String body) {
		if (parser.currentImage == null) return;
		parser.currentImage.getOriginal().setUri( body );
	}
}
