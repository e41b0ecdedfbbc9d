/*
 * Parses like_count text into the current song's likeCount; non-numeric text throws, which makes
 * parseUserSongs return null.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class LikeCountListener implements EndTextElementListener {

	private final UserSongParser owner;	
	
	LikeCountListener(final UserSongParser owner) {
		this.owner = owner;
	}
	
	@Override
	public void end(String body) {
		owner.currentSong.likeCount = Integer.parseInt(body);
	}

}
