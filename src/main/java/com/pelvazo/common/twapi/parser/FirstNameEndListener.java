/*
 * Stores the text of a contact's first_name node on the current friend, for anonymous and
 * registered contacts alike.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class FirstNameEndListener implements EndTextElementListener {
	final FriendListParser parent;

	FirstNameEndListener(FriendListParser friendListParser) {
		this.parent = friendListParser;
	}

	@Override
	public void end(String firstNameText) {
		parent.friend.setFirstName(firstNameText);
	}
}
