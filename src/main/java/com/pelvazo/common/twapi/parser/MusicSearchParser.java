/*
 * Parses play-count search responses into lists of PlayCountEntry. parseArtists reads
 * response/artists/artist, and parseSongs reads response/songs/song with its title and artist.
 * Each method binds listener objects that share the method's local list and this parser's error
 * fields. Both hand the bound root to parseStream, which runs a SAX reader over the stream, closes
 * it and reports success.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Parse play counts in a search format
 */
public final class MusicSearchParser {

	/**
	 * Stays 0 unless parseArtists meets an error element with a numeric code.
	 */
	int errorCode;
	String errorMessage = "";

	/**
	 * @return the error code if any along with a parse.
	 * Makes the code a valid int, otherwise errorCode is 0
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @param stream The stream for the XML
	 * @return the parsed artist entries, or null if parsing failed
	 */
	public List<PlayCountEntry> parseArtists(final InputStream stream) {
		
		// use the xmlpull SAX2 driver
		System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
		
		final ArrayList<PlayCountEntry> mList = new ArrayList<PlayCountEntry>();
		
		// bind listeners 
		
		RootElement root = new RootElement("response");
		// getChild with an empty namespace matches unprefixed elements, the same as the
		// one-argument form.
		Element artistItems = root.getChild("", "artists");
		Element item = artistItems.getChild("", "artist");
		Element err = root.getChild("", "error");
		err.setTextElementListener(new SearchErrorListener(this));
		item.setTextElementListener(new ArtistEntryListener(this, mList));
		
		// Any failure, including an exception thrown inside a listener, gives null rather than a
		// partial list.
		if (!parseStream(root, stream)) {
			return null;
		}

		return mList;
	}
	
	/**
	 * @param stream The stream for the XML
	 * @return the parsed song entries, or null if parsing failed
	 */
	public List<PlayCountEntry> parseSongs(final InputStream stream) {
		// use the xmlpull SAX2 driver
		System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
		
		final ArrayList<PlayCountEntry> mList = new ArrayList<PlayCountEntry>();
		
		// bind listeners 
		RootElement root = new RootElement("response");
		Element err = root.getChild("", "error");
		err.setTextElementListener(new SongSearchErrorListener(this));
		Element items = root.getChild("", "songs");
		Element song = items.getChild("", "song");
		Element title = song.getChild("", "title");
		Element artist = song.getChild("", "artist");
		title.setEndTextElementListener(new SongTitleListener(this, mList));
		artist.setEndTextElementListener(new SongArtistListener(this, mList));
		// The song start listener must add an entry before the title and artist listeners run,
		// since they write into the last entry of the list.
		song.setStartElementListener(new SongEntryListener(this, mList));
		
		if (!parseStream(root, stream)) {
			return null;
		}
		
		return mList;
	}
	

	/**
	 * Parses the stream with the given root and closes it
	 * @param root The root element with the bound listeners
	 * @param stream The stream for the XML
	 * @return true if the parsing went fine, false on any error
	 */
	private boolean parseStream(RootElement root, final InputStream stream) {
		// parse the stream
		try {
			// createXMLReader picks its driver from the org.xml.sax.driver system property, which
			// parseArtists and parseSongs set for the whole process.
			XMLReader xr = XMLReaderFactory.createXMLReader();
			xr.setContentHandler(root.getContentHandler());
			xr.parse(new InputSource(stream));
		} catch (Exception e) {
			Log.verboseWithThrowable("While parsing Ranked Play Count: ", e);
			return false;
		} finally {
			try {
				// The stream is closed whether or not parsing succeeded; a failure to close is
				// ignored.
				stream.close();
			} catch (IOException e) {}
		}
		
		return true;
	}
	
	

	
}
