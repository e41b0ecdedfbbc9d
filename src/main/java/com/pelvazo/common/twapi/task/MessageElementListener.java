/*
 * Creates a SystemMessage for each message element and, at its end tag, adds it to the parser's
 * result list.
 */
package com.pelvazo.common.twapi.task;

import android.sax.ElementListener;
import android.text.TextUtils;

import com.pelvazo.common.twapi.model.SystemMessage;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class MessageElementListener implements ElementListener {

	final SystemMessageParser parser;

	MessageElementListener(SystemMessageParser parser) {
		this.parser = parser;
	}

	@Override
	public void start(Attributes attr) {
		// Any earlier message that was not added is replaced and lost.
		parser.currentMessage = new SystemMessage();
	}

	@Override
	public void end() {
		// only messages with both a uuid and a text are kept
		if (parser.currentMessage != null && !TextUtils.isEmpty(parser.currentMessage.uuid)
				&& !TextUtils.isEmpty(parser.currentMessage.text)) {
			@SuppressWarnings("unchecked")
			ArrayList<SystemMessage> list = (ArrayList<SystemMessage>) parser.getResultData();
			list.add(parser.currentMessage);
			// Cleared only after a successful add. A rejected message stays current until the next
			// start tag replaces it.
			parser.currentMessage = null;
		}
	}
}
