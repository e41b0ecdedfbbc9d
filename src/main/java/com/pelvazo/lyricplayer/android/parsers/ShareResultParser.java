/*
 * Reads the reply to a share request: the root's success flag, an optional twobble id, an optional
 * error code and, for twitter and facebook, whether each was unauthorized or failed. parse
 * registers start and text listeners under a "response" root and runs the SAX reader, and the
 * getters then report what the listeners recorded. The two network lists are created once in the
 * constructor and never cleared, so reusing an instance across parses accumulates entries.
 */
package com.pelvazo.lyricplayer.android.parsers;

import android.sax.Element;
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

public class ShareResultParser {

	public boolean isSucceeded() {
		return mResult;
	}

	private boolean mResult;
	private String mTwobbleId;
	private String mErrorCode;
	private List<String> mFailedNetworks;
	private List<String> mUnauthorizedNetworks;

	public ShareResultParser() {
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		mFailedNetworks = new ArrayList<String>();
		mUnauthorizedNetworks = new ArrayList<String>();
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public boolean parse(InputStream response) {
		Log.d("Setting up nodes...");
		RootElement root = new RootElement("", "response");
		android.sax.Element twobbleTag = root.getChild("twobble");
		android.sax.Element errorTag = root.getChild("error");
		android.sax.Element twitterTag = root.getChild("twitter");
		android.sax.Element facebookTag= root.getChild("facebook");
		root.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {
				// Exact, case-sensitive match: a missing attribute or "TRUE" leaves mResult false.
				mResult = "true".equals(attributes.getValue("success"));
			}} );
		twobbleTag.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {
				mTwobbleId = attributes.getValue("id");
			}
		});
		errorTag.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {
				mErrorCode = attributes.getValue("code");
			} } );
		twitterTag.setTextElementListener(new TextElementListener() {

			public void start(Attributes attributes) {
				// An auth value of "false" marks the network unauthorized, and element text of
				// "false" separately marks it failed, so one network can end up in both lists.
				String unauthorized = attributes.getValue("auth");
				if ("false".equals(unauthorized)) {
					mUnauthorizedNetworks.add("twitter");
				}
			}

			public void end(String success) {
				if ("false".equals(success)) {
					mFailedNetworks.add("twitter");
				}
			}} );
		facebookTag.setTextElementListener(new TextElementListener() {

			public void start(Attributes attributes) {
				String unauthorized = attributes.getValue("auth");
				if ("false".equals(unauthorized)) {
					mUnauthorizedNetworks.add("facebook");
				}

			}

			public void end(String success) {
				if ("false".equals(success)) {
					mFailedNetworks.add("facebook");
				}
			}} );
		// The return value reports only whether the XML was read without an exception; whether the
		// share succeeded comes from isSucceeded.
		try {
			XMLReader reader = org.xml.sax.helpers.XMLReaderFactory.createXMLReader(); 
			reader.setContentHandler(root.getContentHandler()); 
			reader.parse(new InputSource(response));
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

	public String getTwobbleId() {
		return mTwobbleId;
	}

	/**
	 * Returns the field itself, so changes the caller makes show up in later calls.
	 */
	public final List<String> getFailedNetworks() {
		return mFailedNetworks;
	}
	
	public final List<String> getUnauthorizedNetworks() {
		return mUnauthorizedNetworks;
	}
}
