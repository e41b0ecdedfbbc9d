/*
 * Stores the uuid text in the message being built.
 */
package com.pelvazo.common.twapi.task;

import android.sax.EndTextElementListener;

final class MessageUuidListener implements EndTextElementListener {
	final SystemMessageParser parser;
	
	MessageUuidListener(SystemMessageParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		// Skipped when no message is current. An empty uuid is stored, and the message is then
		// dropped at its end tag.
		if (parser.currentMessage != null) {
			parser.currentMessage.uuid = body;
		}
	}
}
