/*
 * Sets the current registered friend's follower flag from the node text; only "true", in any
 * letter case, gives true.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class FollowerEndListener implements EndTextElementListener {
	final FriendListParser parent;

	FollowerEndListener(FriendListParser friendListParser) {
		this.parent = friendListParser;
	}

	@Override
	public void end(String followingText) {
		parent.friend.setFollower(Boolean.parseBoolean(followingText));
	}
}
