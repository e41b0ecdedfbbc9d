/*
 * Parses the element text as the followed user's playlist count and stores it on the parser's
 * current result, which must be a FollowUser.
 */
package com.pelvazo.common.discover;

import android.sax.EndTextElementListener;

import com.pelvazo.common.Log;

final class PlaylistCountListener implements EndTextElementListener {
	PlaylistCountListener(FollowUser.FollowUserParser fup) {
		source = fup;
	}
	
	@Override
	public void end(String body) {
		try {
			((FollowUser) source.getResult()).playlistsCount = Integer.parseInt(body);
		} catch (NumberFormatException ex) {
			// Empty or non-numeric text, such as "12a", is logged and stored as 0, so parsing
			// continues.
			Log.verbose("Unable to parse playlsts count from [" + body + "]");
			((FollowUser) source.getResult()).playlistsCount = 0;
		}
	}
	private final FollowUser.FollowUserParser source;
}
