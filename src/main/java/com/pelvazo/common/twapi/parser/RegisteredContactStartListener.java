/*
 * Starts a new registered Friend for each registered contact node. The Friend becomes
 * parent.friend, the target of every child listener, and goes into the response's friend list at
 * once, so it appears there even if its children are missing.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.gigya.Friend;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.model.FriendListResponse;

import org.xml.sax.Attributes;

final class RegisteredContactStartListener implements StartElementListener {
	final FriendListParser parent;

	RegisteredContactStartListener(FriendListParser friendListParser) {
		this.parent = friendListParser;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void start(Attributes attributes) {
		parent.friend = new Friend();
		((ApiResult<FriendListResponse>) parent.getResult()).getData().getFriends().add(parent.friend);
		parent.friend.setRegistered(true);
	}
}
