/*
 * Parses an answer/lyric XML document into a list of LyricLine objects using android.sax
 * listeners. The version element sets lyricVer. Each line element's start listener reads its
 * timing attribute, and its end listener adds a line carrying that timing. After parsing, the
 * version is stored on songLyrics, and an exception is thrown when it is older than latestVersion.
 * Parse state lives in instance fields, so one instance must not run two parses at once.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.Log;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public class LyricXMLParser {

	private static final String NAMESPACE = "";

	private int lyricVer = 0;
	private int lyricMsec;
	private String lyricText;       
	private int nCount = 0;
	private ArrayList<LyricLine> lines;

	public ArrayList<LyricLine> parse(String xmlData, ISongLyrics songLyrics, int latestVersion)
	throws java.io.IOException, org.xml.sax.SAXException, NewLyricsOnServerException 
	{
		// A fresh list on each call. The returned list is this same field object.
		lines = new ArrayList<LyricLine>();
		// Selects the SAX driver that XMLReaderFactory.createXMLReader below instantiates; this
		// sets a process-wide system property.
		System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
		// Android provides us a convenient XML parser that is SAX, 
		// we then attach our methods to XML elements that can take us through the XML sequence
		RootElement root = new RootElement(NAMESPACE, "answer");
		Element entry = root.getChild(NAMESPACE, "lyric");
		// we specifically request the version and line elements of the lyric
		Element versionEntry = entry.getChild("version");
		Element lineEntry = entry.getChild("line");
		// and then attach a method that will get called when the text for that field
		// is finished
		versionEntry.setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						try {
							lyricVer = Integer.parseInt(body);
						} catch (NumberFormatException nfe) {
							lyricVer = 0;
						}
					}
				}
		);

		// Blank or whitespace-only lines are skipped and do not use up an index, so indexes stay
		// contiguous. Backslashes are stripped. lyricMsec comes from this element's start
		// listener, which fires before the end listener.
		lineEntry.setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						lyricText = body;
						if (lyricText != null && lyricText.trim().length() > 0) {
							lyricText = lyricText.replace("\\", "");
							lines.add(new LyricLine(nCount, lyricMsec, lyricText));
							++nCount;
						}
					}
				}
		);
		lineEntry.setStartElementListener (
				new StartElementListener() {
					public void start(Attributes attributes) {
						try { 
							// Chooses between the decryptTiming transform and a plain integer
							// parse of the timing attribute.
							if (LyricsServer.USE_ENCRYPTED_TIMING) {
								lyricMsec = decryptTiming(Long.parseLong(attributes.getValue("timing")));
								
							} else {
								lyricMsec = Integer.parseInt(attributes.getValue("timing"));
							}
						} catch (NumberFormatException nfe) {
							// A missing attribute also lands here, because parsing null throws
							// NumberFormatException. The resulting -1 equals NO_POSITION, so
							// hasTiming reports false.
							lyricMsec = -1;
						}
					}
				}
		);
		XMLReader reader = org.xml.sax.helpers.XMLReaderFactory.createXMLReader();
		//Set the ContentHandler.
		reader.setContentHandler( root.getContentHandler() );
		// parse
		reader.parse( new org.xml.sax.InputSource ( new StringReader(xmlData) ) );
		// The version is recorded before the check, so it is kept even when the exception is
		// thrown.
		songLyrics.setVersion(lyricVer);
		// Throws only when a positive latest version exceeds the parsed one, e.g. parsed 2 with
		// latest 3. A latestVersion of 0 never throws.
		if (lyricVer < latestVersion && latestVersion > 0) {
			throw new NewLyricsOnServerException();
		}
		return lines;
	}

	/**
	 * Non-positive input, or any exception (including a zero final digit used as the divisor),
	 * yields 0. The digits are reversed and the last one becomes the divisor crc. The first crc
	 * digits are then joined with the reversed remainder starting at index 2*crc, and the result
	 * is divided by crc.
	 */
	private int decryptTiming(long encryptedTiming) {
		if (encryptedTiming <= 0)
			return 0;

		try {
		    String timing = String.valueOf(encryptedTiming);
            timing=reverseString(timing);
            String crc = timing.substring(timing.length()-1);
            timing = timing.substring(0, timing.length()-1);
            timing = timing.substring(0, Integer.valueOf(crc)) + reverseString(timing.substring(Integer.valueOf(crc)*2));
            long dTiming = new Long(timing.toString());
            return (int) (dTiming/Integer.valueOf(crc));
		} catch (Exception e) {
			Log.e("PelvaZo", "Caught Exception", e);
			return 0;
		}

	}

	/**
	 * Builds the reversed copy character by character from the end.
	 */
	private static String reverseString(String source) {
		int len = source.length();
		StringBuffer dest = new StringBuffer(len);

		for (int i = (len - 1); i >= 0; i--)
			dest.append(source.charAt(i));
		return dest.toString();
	}
}
