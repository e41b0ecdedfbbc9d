/*
 * Turns XML play-count ranking responses into lists of ResponseHolder rows, one per artist or per
 * song, using Android SAX element listeners bound under a "response" root. Each parse method
 * builds its own element tree and result list, then hands the root to doParse, which runs a SAX
 * reader over the stream and closes it. An "error" element is captured into mErrorMessage, which
 * both parse methods write on the same instance and getErrorMessage returns afterwards.
 */
package com.pelvazo.lyricplayer.android.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class RankedPlayCountParser {

	private Context mContext;
	/**
	 * Holds "code:body" from the last error element, e.g. code "12" with body "bad user" gives
	 * "12:bad user"; it stays empty when no error element appears.
	 */
	private String mErrorMessage = "";
	
	/**
	 * One ranked row; fields the response does not supply stay null, e.g. songTitle after an
	 * artist parse.
	 */
	public static class ResponseHolder {
		public String artistName;
		public String songTitle;
		public String playCount;
		public String percent;
		public String timestamp;
		public String relativePercent;

		/**
		 * Joins title, artist, count, relative percent and percent with single spaces; null fields
		 * print as "null".
		 */
		public String toString() {
			return songTitle +
			" " + artistName +
			" " + playCount +
			" " + relativePercent +
			" " + percent;
		}
	}

	public RankedPlayCountParser(Context ctx) {
		// Sets a JVM-wide property so XMLReaderFactory.createXMLReader in doParse builds the
		// xmlpull SAX2 driver; it must be set before any parse runs.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		mContext = ctx;
	}

	public List<ResponseHolder> parseArtistResponse(InputStream response) {
		final ArrayList<ResponseHolder> artists = new ArrayList<ResponseHolder>();
		RootElement root = new RootElement("response");
		Element artistsX = root.getChild("", "artists");
		android.sax.Element artist = artistsX.getChild("", "artist"); 
		android.sax.Element errorTag = root.getChild("", "error");
		errorTag.setTextElementListener(new TextElementListener () {
			public void end(String body) {
				mErrorMessage = mErrorMessage + body;
			}

			public void start(Attributes attributes) {
				// A new error element replaces any earlier message, and end then appends the body
				// after this "code:" prefix.
				mErrorMessage = attributes.getValue("code") + ":";
			} 
		});

		artist.setTextElementListener(new TextElementListener() {

			// Counts finished artist elements: each start adds a holder before its end fires, so
			// the n-th end fills the n-th holder. The counter belongs to this listener, which is
			// created fresh on every call.
			int index = 0;
			
			public void end(String body) {
				ResponseHolder holder = artists.get(index++);
				holder.artistName= body;

			}

			public void start(Attributes attributes) {
				ResponseHolder holder = new ResponseHolder(); 
				holder.playCount = attributes.getValue("count");
				holder.percent = attributes.getValue("pct");
				holder.relativePercent = attributes.getValue("relative_pct");
				artists.add(holder);
			}
			
		});
		boolean retVal = doParse(root, response);
		// Null means the parse failed; an empty list means the response simply held no artist
		// elements.
		if (retVal) {
			return artists;
		} else {
			return null;
		}
	}
	
	public List<ResponseHolder> parseSongResponse(InputStream response) {
		final ArrayList<ResponseHolder> holders = new ArrayList<ResponseHolder>();
		RootElement root = new RootElement("response");
		Element errorTag = root.getChild("", "error");
		errorTag.setTextElementListener(new TextElementListener () {
			public void end(String body) {
				mErrorMessage = mErrorMessage + body;
			}

			public void start(Attributes attributes) {
				mErrorMessage = attributes.getValue("code") + ":";
			} 
		});
		
		Element songs = root.getChild("", "songs"); 
		android.sax.Element song = songs.getChild("", "song");
		android.sax.Element title = song.getChild("", "title");
		android.sax.Element artist = song.getChild("", "artist");
		title.setEndTextElementListener(new EndTextElementListener(){

			public void end(String body) {
				// Fills the holder added by the enclosing song's start; the listener is bound
				// under songs/song, so a title elsewhere is not matched.
				ResponseHolder holder = holders.get(holders.size() - 1);
				holder.songTitle= body;
			} });
		artist.setEndTextElementListener(new EndTextElementListener() {

			public void end(String body) {
				ResponseHolder holder = holders.get(holders.size() - 1);
				holder.artistName = body;
			}});
		song.setStartElementListener(new StartElementListener() {


			public void start(Attributes attributes) {
				ResponseHolder holder = new ResponseHolder(); 
				holder.playCount = attributes.getValue("count");
				holder.percent = attributes.getValue("pct");
				holder.relativePercent = attributes.getValue("relative_pct");
				holders.add(holder);
			}
		});
		boolean retVal = doParse(root, response);
		if (retVal) {
			return holders;
		} else {
			return null;
		}
	}


	/**
	 * Runs one SAX pass over the stream with root's handler; any exception, including one thrown
	 * inside a listener, is logged and yields false. The stream is closed in every case and close
	 * failures are ignored, so the caller cannot reuse it.
	 */
	private boolean doParse(RootElement root, InputStream response) {
		mErrorMessage = "";
		try {
			XMLReader reader = XMLReaderFactory.createXMLReader(); 
			reader.setContentHandler(root.getContentHandler()); 
			reader.parse(new InputSource(response));
		} catch (Exception e) {
			Log.e("While parsing Ranked Play Count: ", e);
			return false;
		} finally {
			try {
				response.close();
			} catch (IOException e) {
			}
		}
		return true;
	}
	
	public String getErrorMessage() {
		return mErrorMessage;
	}

}
