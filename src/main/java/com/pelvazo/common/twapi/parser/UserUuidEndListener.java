/*
 * Stores the text of a song's user/uuid node on the CommentUser created when the enclosing user
 * node started.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class UserUuidEndListener implements EndTextElementListener {
	final SongboxListParser parent;

	UserUuidEndListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end(String uuid) {
		parent.commentUser.setUserUuid(uuid);
	}
}
