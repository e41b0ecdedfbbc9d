/*
 * Copies the title text into the current SystemMessage when one is being built.
 */
package com.pelvazo.common.twapi.task;

import android.sax.EndTextElementListener;

final class MessageTitleListener implements EndTextElementListener {
	final SystemMessageParser parser;
	
	MessageTitleListener(SystemMessageParser parser) {
		this.parser = parser;
	}
	
	@Override
	public void end(String body) {
		// The title is optional and plays no part in whether the message is kept.
		if (parser.currentMessage != null) {
			parser.currentMessage.title = body;
		}
	}
}
