/*
 * Stores the text of a contact's nickname node on the current friend, for anonymous and registered
 * contacts alike.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class NicknameEndListener implements EndTextElementListener {
	final FriendListParser parent;

	NicknameEndListener(FriendListParser friendListParser) {
		this.parent = friendListParser;
	}

	@Override
	public void end(String nicknameText) {
		parent.friend.setNickname(nicknameText);
	}
}
