/*
 * Stores the text of a contact's last_name node on the current friend, for anonymous and
 * registered contacts alike.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class LastNameEndListener implements EndTextElementListener {
	final FriendListParser parent;

	LastNameEndListener(FriendListParser friendListParser) {
		this.parent = friendListParser;
	}

	@Override
	public void end(String lastNameText) {
		parent.friend.setLastName(lastNameText);
	}
}
