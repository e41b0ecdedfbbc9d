/*
 * Fills the current ListenerSong from an artist element. start stores getIntAttr's value for the
 * id attribute in artistId, and end stores the element text as artist.
 */
package com.pelvazo.common.discover;

import android.sax.TextElementListener;

import org.xml.sax.Attributes;

final class ArtistListener implements TextElementListener {
	ArtistListener(ListenerSongXmlParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		((ListenerSong) parser.getResult()).artist = body;
	}

	@Override
	public void start(Attributes attributes) {
		((ListenerSong) parser.getResult()).artistId = ListenerSongXmlParser.getIntAttr(attributes, "id");
	}
	
	private final ListenerSongXmlParser parser;
}
