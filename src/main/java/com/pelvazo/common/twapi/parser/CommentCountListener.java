/*
 * Parses comment_count text into the current song's commentCount; non-numeric text throws, which
 * makes parseUserSongs return null.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class CommentCountListener implements EndTextElementListener {

	private final UserSongParser owner;	
	
	CommentCountListener(final UserSongParser owner) {
		this.owner = owner;
	}
	
	@Override
	public void end(String body) {
		owner.currentSong.commentCount = Integer.parseInt(body);
	}

}
