/*
 * Sets the current registered friend's following flag from the node text; only "true", in any
 * letter case, gives true.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class FollowingEndListener implements EndTextElementListener {
	final FriendListParser parent;

	FollowingEndListener(FriendListParser friendListParser) {
		this.parent = friendListParser;
	}

	@Override
	public void end(String followingText) {
		parent.friend.setFollowing(Boolean.parseBoolean(followingText));
	}
}
