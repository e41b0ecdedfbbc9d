/*
 * Stores the text of a thumbmail_url element as the current entry's thumbnail URL, ignoring it
 * when no art entry is open.
 */
package com.pelvazo.lyricplayer.android.lyricart.twapi;

import android.sax.EndTextElementListener;

final class ThumbnailUrlListener implements EndTextElementListener {
	
	final StockImagesParser parser;
	
	ThumbnailUrlListener(StockImagesParser parser) {
		this.parser = parser;
	}
	
	@Override
	public final void end(String body) {
		if (parser.currentImage == null) return;
		parser.currentImage.getThumbnail().setUri(body);
	}
	
}
