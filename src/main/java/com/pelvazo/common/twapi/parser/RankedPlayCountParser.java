/*
 * Reads ranked play-count responses, either a list of artists or a list of songs, into lists of
 * ResponseHolder. Each public parse method builds its own android.sax element tree with listeners
 * over a fresh list, then doParse runs a SAX reader over the stream and closes the stream. On any
 * exception the method returns null instead of the partial list. Error elements record their code
 * and text in instance fields, which getErrorCode and getErrorMessage read after the call.
 */
package com.pelvazo.common.twapi.parser;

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

//<?xml version="1.0" encoding="utf-8"?>
//<response>
//	<artists>
//		<artist count="30" pct="0.014" relative_pct="20%">Sister Hazel</artist>
//		<artist count="18" pct="0.008" relative_pct="12%">Guster</artist>
//		<artist count="11" pct="0.005" relative_pct="7.3%">O.A.R.</artist>
//		<artist count="11" pct="0.005" relative_pct="7.3%">The Funtz</artist>
//		<artist count="10" pct="0.005" relative_pct="6.7%">Matisyahu</artist>
//	</artists>
//</response>
//
//or
//
//<?xml version="1.0" encoding="utf-8"?>
//<response>
//	<songs>
//		<song count="24" pct="0.011" relative_pct="30%">
//			<title>Champion</title>
//			<artist>Matisyahu</artist>
//		</song>
//		<song count="22" pct="0.010" relative_pct="28%">
//			<title>This Is Why We Fight</title>
//			<artist>Matisyahu</artist>
//		</song>
//	</songs>
//</response>

public class RankedPlayCountParser {
	/**
	 * mErrorCode stays 0 unless an error element with a numeric code is seen. mErrorMessage holds
	 * "code:text". Both are reset at the start of each parse.
	 */
	private int mErrorCode;
	private String mErrorMessage = "";
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public List<ResponseHolder> parseArtistResponse(InputStream response) {
		// This system property is process-wide. It is what XMLReaderFactory.createXMLReader() in
		// doParse reads; parseSongResponse sets it too.
		System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
		
		final List<ResponseHolder> list = new ArrayList<ResponseHolder>();
		RootElement root = new RootElement("response");
		// Register for when there is a new result
		Element artist = root.getChild("", "artists").getChild("", "artist");
		Element error = root.getChild("", "error");
		
		error.setTextElementListener(new TextElementListener(){
			@Override
			public void end(String body){
				// end runs after start, so the body is appended to the "code:" prefix; for
				// example, <error code="500">Server</error> gives "500:Server" and an mErrorCode
				// of 500.
				mErrorMessage += body;
			}

			@Override
			public void start(Attributes attributes){
				// A missing code gives the prefix "null:". Integer.parseInt(null) then throws,
				// which is logged and leaves mErrorCode at 0.
				mErrorMessage = attributes.getValue("code") + ":";
				try {
					mErrorCode = Integer.parseInt(attributes.getValue("code"));
				} catch (NumberFormatException e) {
					Log.e("parse error code", e);
				}
			}
		});
		
		artist.setTextElementListener(new TextElementListener() {
			// Counts finished artist elements. Each start adds one holder and its end fills the
			// holder at this index, so index equals list.size() - 1 whenever end runs.
			int index = 0;
			
			@Override
			public void end(String body) {
				ResponseHolder holder = list.get(index++);
				holder.artistName = body;
			}

			@Override
			public void start(Attributes attr) {
				ResponseHolder holder = new ResponseHolder();
				// Counts and percentages stay as the raw attribute strings, such as "30", "0.014"
				// and "20%"; a missing attribute leaves null.
				holder.playCount = attr.getValue("count");
				holder.percent = attr.getValue("pct");
				holder.relativePercent = attr.getValue("relative_pct");
				list.add(holder);
			}
		});
		
		boolean doParse = doParse(root, response);
		// null means the parse failed; a response with no artist elements still returns an empty
		// list.
		return (doParse ? list:null);
	}


	public List<ResponseHolder> parseSongResponse(InputStream response) {
		System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
		
		final List<ResponseHolder> list = new ArrayList<ResponseHolder>();
		RootElement root = new RootElement("response");
		Element error = root.getChild("", "error");
		
		error.setTextElementListener(new TextElementListener(){
			@Override
			public void end(String body){
				mErrorMessage += body;
			}

			@Override
			public void start(Attributes attributes){
				// This start hook sets only the message prefix, so mErrorCode stays 0 after a song
				// parse.
				mErrorMessage = attributes.getValue("code") + ":";
			}
		});
		
		Element song = root.getChild("", "songs").getChild("", "song");
		Element title = song.getChild("", "title");
		Element artist = song.getChild("", "artist");
		
		title.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// title and artist come after their song's start, so the last holder is the
				// current song. They are registered only under songs/song and do not see the
				// artist-list path.
				ResponseHolder holder = list.get(list.size() - 1);
				holder.songTitle = body;
			}
		});
		
		artist.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				ResponseHolder holder = list.get(list.size() - 1);
				holder.artistName = body;
			}
		});
		
		song.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attr) {
				ResponseHolder holder = new ResponseHolder();
				holder.playCount = attr.getValue("count");
				holder.percent = attr.getValue("pct");
				holder.relativePercent = attr.getValue("relative_pct");
				list.add(holder);
			}
		});
		
		boolean doParse = doParse(root, response);
		return (doParse ? list:null);
	}
	
	private boolean doParse(RootElement root, InputStream response) {
		// Resets the error fields before reading, so values from an earlier parse on the same
		// instance do not carry over; the listeners only write during xmlReader.parse below.
		mErrorCode = 0;
		mErrorMessage = "";
		try {
			// createXMLReader uses the driver class named by the org.xml.sax.driver property that
			// the caller set.
			XMLReader xmlReader=XMLReaderFactory.createXMLReader();  
			xmlReader.setContentHandler(root.getContentHandler());  
			xmlReader.parse(new InputSource(response));   
		} catch (Exception e) {
			// Any failure, SAX or I/O, is logged and reported as false; holders added before the
			// failure stay in the list, but the caller returns null instead.
			Log.e("While parsing Ranked Play Count: ", e);
			return false;
		} finally {
			try {
				// The stream is closed in every case, so callers cannot reuse it; an IOException
				// from close is ignored.
				response.close();
			} catch (IOException e) {}
		}
    
		return true;
	}


	/**
	 * Plain holder filled by the listeners; neither parse method sets timestamp.
	 */
	public static class ResponseHolder {
		public String artistName;
		public String songTitle;
		public String playCount;
		public String percent;   	
		public String relativePercent;   
		public String timestamp;
		
		@Override
		public String toString() {
			// Joins the fields with spaces, and null fields print as "null"; the first song sample
			// gives "Champion Matisyahu 24 30% 0.011".
			return songTitle + " " + artistName + " " + playCount + " " + relativePercent + " " + percent;
		}
	}


	public String getErrorMessage() {
		return mErrorMessage;
	}
}
