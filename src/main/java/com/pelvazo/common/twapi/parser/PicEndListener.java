/*
 * Stores the text of a contact's profile_pic node on the current friend, for anonymous and
 * registered contacts alike.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class PicEndListener implements EndTextElementListener {
	final FriendListParser parent;

	PicEndListener(FriendListParser friendListParser) {
		this.parent = friendListParser;
	}

	@Override
	public void end(String profilePicText) {
		parent.friend.setProfilePic(profilePicText);
	}
}
