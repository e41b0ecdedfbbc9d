/*
 * Wires listeners for each message element under the root. MessageElementListener starts a
 * SystemMessage at the start tag and decides at the end tag whether to keep it. The child
 * listeners fill uuid, text, title, button, url and close_button in between. currentMessage is the
 * state these listeners share while one message is being built.
 */
package com.pelvazo.common.twapi.task;

import android.sax.Element;
import android.sax.RootElement;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.model.SystemMessage;

import java.util.ArrayList;

final class SystemMessageParser extends ApiResultParser {

	final SystemMessagesTask task;
	/**
	 * Set at each message start and cleared after a kept message is added. The child listeners
	 * write to it only while it is non-null.
	 */
	SystemMessage currentMessage;

	SystemMessageParser(SystemMessagesTask task) {
		this.task = task;
	}

	@Override
	protected Object createResult() {
		// Starts as an empty list, so a reply with no messages gives an empty list, not null.
		return new ApiResult<ArrayList<SystemMessage>>(new ArrayList<SystemMessage>());
	}

	@Override
	public void onRootElement(RootElement root) {
		final Element dom = root.getChild("message");
		dom.setElementListener(new MessageElementListener(this));
		dom.getChild("uuid").setEndTextElementListener(new MessageUuidListener(this));
		// A message nested inside message carries the body text. It is separate from the outer
		// message element.
		dom.getChild("message").setEndTextElementListener(new MessageTextListener(this));
		dom.getChild("title").setEndTextElementListener(new MessageTitleListener(this));
		dom.getChild("button").setEndTextElementListener(new MessageButtonListener(this));
		dom.getChild("url").setEndTextElementListener(new MessageUrlListener(this));
		dom.getChild("close_button").setEndTextElementListener(new MessageCloseButtonListener(this));
	}
}
