/*
 * Receives the object produced by a nested song parser and attaches it as the current FollowUser's
 * last play; a non-null object of another type fails the cast.
 */
package com.pelvazo.common.discover;

import com.pelvazo.common.twapi.ResultListener;

final class FollowUserSongListener implements ResultListener {
	FollowUserSongListener(FollowUser.FollowUserParser source) {
		this.source = source;
	}
	
	@Override
	public void onResult(Object result) {
		final ListenerSong song = (ListenerSong) result;
		((FollowUser) source.getResult()).lastPlay = song;
	}
	
	private final FollowUser.FollowUserParser source;
}
