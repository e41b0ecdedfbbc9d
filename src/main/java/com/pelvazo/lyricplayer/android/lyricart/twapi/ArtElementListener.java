/*
 * Opens a fresh StockImageDesc at each art start tag and, at the end tag, keeps it only if both
 * image halves are valid.
 */
package com.pelvazo.lyricplayer.android.lyricart.twapi;

import android.sax.ElementListener;

import org.xml.sax.Attributes;

final class ArtElementListener implements ElementListener {

	final StockImagesParser parser;
	
	ArtElementListener(StockImagesParser parser) {
		this.parser = parser;
	}
	
	@Override
	public final void start(Attributes attributes) {
		parser.currentImage = new StockImageDesc();
	}

	@Override
	public final void end() {
		// add the new entry to the list, if got valid entry
		if (parser.currentImage != null && parser.currentImage.isValid()) {			
			parser.getResultData().add(parser.currentImage);
			parser.currentImage = null;
		}
	}
}
