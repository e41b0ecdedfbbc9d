/*
 * Fills in the current registered friend from its handle node: the uuid attribute is stored when
 * the node starts, and the handle text when it ends.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import org.xml.sax.Attributes;

final class HandleTextListener implements TextElementListener {
	final FriendListParser parent;

	HandleTextListener(FriendListParser friendListParser) {
		this.parent = friendListParser;
	}

	@Override
	public void end(String handleText) {
		parent.friend.setHandle(handleText);
	}

	@Override
	public void start(Attributes attributes) {
		parent.friend.setUuid(attributes.getValue("uuid"));
	}
}
