/*
 * Stores the nested message element's text as the current message's body.
 */
package com.pelvazo.common.twapi.task;

import android.sax.EndTextElementListener;

final class MessageTextListener implements EndTextElementListener {
	final SystemMessageParser parser;
	
	MessageTextListener(SystemMessageParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		// The null check skips text outside a message. An empty body here makes the message be
		// dropped at its end tag.
		if (parser.currentMessage != null) {
			parser.currentMessage.text = body;					
		}
	}
}
