/*
 * Fills the current ListenerSong from a title element. start stores getIntAttr's value for the id
 * attribute in titleId, and end stores the element text as title.
 */
package com.pelvazo.common.discover;

import android.sax.TextElementListener;

import org.xml.sax.Attributes;

final class TitleListener implements TextElementListener {
	TitleListener(ListenerSongXmlParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		((ListenerSong) parser.getResult()).title = body;
	}

	@Override
	public void start(Attributes attributes) {
		((ListenerSong) parser.getResult()).titleId = ListenerSongXmlParser.getIntAttr(attributes, "id");
	}
	
	private final ListenerSongXmlParser parser;
}
