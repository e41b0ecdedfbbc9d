package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

/**
 * Builds the error message as code, colon, body and stores a numeric code in errorCode; code "7"
 * with body "Bad query" gives "7:Bad query" and errorCode 7.
 */
final class SearchErrorListener implements TextElementListener {

	private final MusicSearchParser owner;
	
	SearchErrorListener(final MusicSearchParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String body) {
		owner.errorMessage += body;
	}

	@Override
	public void start(final Attributes attributes) {
		owner.errorMessage = attributes.getValue("code") + ':';
		try {
			// A missing or non-numeric code leaves errorCode unchanged; the message then begins
			// with "null:" or with the raw code.
			owner.errorCode = Integer.parseInt(attributes.getValue("code"));
		} catch (NumberFormatException e) {
			Log.verboseWithThrowable("parse error code", e);
		}
	}

}
