/*
 * Copies the button text into the current SystemMessage when one is being built.
 */
package com.pelvazo.common.twapi.task;

import android.sax.EndTextElementListener;

final class MessageButtonListener implements EndTextElementListener {
	final SystemMessageParser parser;
	
	MessageButtonListener(SystemMessageParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		// Optional. A missing button element leaves the field at its default.
		if (parser.currentMessage != null) {
			parser.currentMessage.button = body;
		}
	}
}
