/*
 * Binds SAX listeners under a parent element: the artist, album and title children fill the
 * matching ListenerSong text and id fields, and the timestamp child fills playedDate. createResult
 * supplies the fresh ListenerSong that every listener writes into through getResult.
 */
package com.pelvazo.common.discover;

import android.sax.Element;

import com.pelvazo.common.twapi.XmlResponseParser;

public final class ListenerSongXmlParser extends XmlResponseParser {
	@Override 
	protected Object createResult() { return new ListenerSong(); }
	
	@Override
	public void bindElement(Element parent) {
		super.bindElement(parent);
		final Element artist = parent.getChild("", "artist");
		artist.setTextElementListener(new ArtistListener(this));
		final Element album = parent.getChild("", "album");
		album.setTextElementListener(new AlbumListener(this));
		final Element title = parent.getChild("", "title");
		title.setTextElementListener(new TitleListener(this));
		// The element name comes from a private field that the shown code only sets to
		// "timestamp".
		final Element when = parent.getChild("", timestampElement);
		when.setEndTextElementListener(new PlayedDateListener(this));
	}
	
	private String timestampElement = "timestamp";
}
