/*
 * Copies the close_button text into the current SystemMessage when one is being built.
 */
package com.pelvazo.common.twapi.task;

import android.sax.EndTextElementListener;

final class MessageCloseButtonListener implements EndTextElementListener {
	final SystemMessageParser parser;
	
	MessageCloseButtonListener(SystemMessageParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		// Optional. A missing close_button element leaves the field at its default.
		if (parser.currentMessage != null) {
			parser.currentMessage.closeButton = body;
		}
	}
}
