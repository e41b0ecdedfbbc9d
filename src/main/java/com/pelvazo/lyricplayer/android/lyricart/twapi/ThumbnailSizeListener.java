/*
 * Copies the width and height attributes of a thumbmail_url element into the current entry's
 * thumbnail size.
 */
package com.pelvazo.lyricplayer.android.lyricart.twapi;

import android.sax.StartElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

final class ThumbnailSizeListener implements StartElementListener {
	final StockImagesParser parser;
	
	ThumbnailSizeListener(StockImagesParser parser) {
		this.parser = parser;
	}
	
	@Override
	public final void start(Attributes attributes) {
		try {
			if (parser.currentImage == null) return;
			
			// A missing or non-numeric attribute throws and is only logged, leaving the size
			// untouched; width="120" with no height sets nothing.
			int x = Integer.parseInt( attributes.getValue("width") );
			int y = Integer.parseInt( attributes.getValue("height") );
			
			parser.currentImage.getThumbnail().getSize().set(x, y);
		} catch (Exception ex) {
			Log.verboseWithThrowable("TaskGetStockImages::getParser::thumbnail_start: failed", ex);
		}
	}
}
