/*
 * Fills the current ListenerSong from an album element. start stores getIntAttr's value for the id
 * attribute in albumId, and end stores the element text as album.
 */
package com.pelvazo.common.discover;

import android.sax.TextElementListener;

import org.xml.sax.Attributes;

final class AlbumListener implements TextElementListener {
	AlbumListener(ListenerSongXmlParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		((ListenerSong) parser.getResult()).album = body;
	}

	@Override
	public void start(Attributes attributes) {
		((ListenerSong) parser.getResult()).albumId = ListenerSongXmlParser.getIntAttr(attributes, "id");
	}
	
	private final ListenerSongXmlParser parser;
}
