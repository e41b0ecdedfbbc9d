/*
 * Captures an error element for UserInfoTask. start appends the code attribute to the value buffer
 * and end appends the element's text to the name buffer; the task checks these buffers after
 * parsing.
 */
package com.pelvazo.common.twapi;

import android.sax.TextElementListener;

import org.xml.sax.Attributes;

final class UserInfoTextListener implements TextElementListener {
	final UserInfoTask parser;
	private final StringBuffer nameBuffer;
	private final StringBuffer valueBuffer;

	UserInfoTextListener(UserInfoTask parser, StringBuffer nameBuffer, StringBuffer valueBuffer) {
		this.parser = parser;
		this.nameBuffer = nameBuffer;
		this.valueBuffer = valueBuffer;
	}

	public final void end(String body) {
		nameBuffer.append(body);
	}

	public void start(Attributes attributes) {
		valueBuffer.append(attributes.getValue("code"));
	}
}
