/*
 * Extracts the playback_totals text from a "response" document and also records an error element's
 * code and message. parse attaches listeners to the root and runs doParse, which reads the stream
 * and closes it.
 */
package com.pelvazo.lyricplayer.android.parsers;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.TextElementListener;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class UserPlayCountParser {

	private String mErrorMessage = null;
	private String mErrorCode = null;
	/**
	 * Holds the last playback_totals text and is not reset between parses, so a later response
	 * without that element still yields the earlier value.
	 */
	private String mResult = null;
	private boolean mFinished = false;
	private static final String LOG_PREFIX = "UserPlayCountPaser: ";

	public UserPlayCountParser() {
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
	}

	public String getErrorMessage() {
		return mFinished ? mErrorMessage : null;
	}

	public String getErrorCode() {
		return mFinished ? mErrorCode : null;
	}

	public String getResult() {
		return mResult;
	}

	public String parse(InputStream response) {
		Log.d("Setting up nodes...");
		RootElement root = new RootElement("", "response"); 
		Element errorTag = root.getChild("", "error");  
		Element totalTag = root.getChild("", "playback_totals");
		errorTag.setTextElementListener(new TextElementListener() {

			public void end(String body) {
				// Replaces any earlier message instead of appending to it.
				mErrorMessage = body;
			}

			public void start(Attributes attributes) {
				mErrorCode = attributes.getValue("code");
			}
		});
		totalTag.setEndTextElementListener(new EndTextElementListener(){

			public void end(String body) {
				mResult = body;
				Log.d(LOG_PREFIX + "Result is " + mResult);
			}});
		// Null when parsing threw, and also when a fresh instance saw no playback_totals element.
		return doParse(root, response) ? mResult : null;
	}

	private boolean doParse(RootElement root, InputStream response) {

		try {
			XMLReader reader = org.xml.sax.helpers.XMLReaderFactory.createXMLReader(); 
			reader.setContentHandler(root.getContentHandler()); 
			reader.parse(new InputSource(response));
			mFinished = true;
		} catch (Exception e) {
			Log.e("While parsing User Play Count: ", e);
			return false;
		} finally {
			try {
				response.close();
			} catch (IOException e) {
			}
		}
		return true;
	}
}
