/*
 * Copies the url text into the current SystemMessage when one is being built.
 */
package com.pelvazo.common.twapi.task;

import android.sax.EndTextElementListener;

final class MessageUrlListener implements EndTextElementListener {
	final SystemMessageParser parser;
	
	MessageUrlListener(SystemMessageParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		// Optional. A missing url element leaves the field at its default.
		if (parser.currentMessage != null) {
			parser.currentMessage.url = body;					
		}
	}
}
