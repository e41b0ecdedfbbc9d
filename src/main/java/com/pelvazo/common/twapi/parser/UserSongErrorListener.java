/*
 * Replaces errorText with the code and a colon at element start, then appends the element text at
 * element end, giving for example "7:Not allowed"; a missing code gives "null:".
 */
package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import org.xml.sax.Attributes;

final class UserSongErrorListener implements TextElementListener {

	private final UserSongParser owner;	
	
	UserSongErrorListener(final UserSongParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String body) {
		owner.errorText += body;
	}

	@Override
	public void start(final Attributes attributes) {
		owner.errorText = attributes.getValue("code") + ':';
	}

}
