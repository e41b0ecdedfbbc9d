/*
 * Copies the width and height attributes of an art_url element into the current entry's
 * original-image size.
 */
package com.pelvazo.lyricplayer.android.lyricart.twapi;

import android.sax.StartElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

final class ArtSizeListener implements StartElementListener {
	
	final StockImagesParser parser;
	
	ArtSizeListener(StockImagesParser parser) {
		this.parser = parser;
	}
	
	@Override
	public final void start(Attributes attributes) {
		
		try {
				if (parser.currentImage == null) return;
				
				// Both values are parsed before set, so a bad height such as "abc" leaves even a
				// good width unapplied; the exception is only logged.
				int x = Integer.parseInt( attributes.getValue("width") );
				int y = Integer.parseInt( attributes.getValue("height") );
				
				parser.currentImage.getOriginal().getSize().set(x, y);
			} catch (Exception ex) {
				Log.verboseWithThrowable("TaskGetStockImages::getParser::art_start: failed", ex);
			}
		}
}
