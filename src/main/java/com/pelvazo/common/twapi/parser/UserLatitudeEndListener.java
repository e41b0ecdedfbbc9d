/*
 * Passes the text of user/latitude, as a string without parsing, to the CommentUser opened for the
 * enclosing user node.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class UserLatitudeEndListener implements EndTextElementListener {
	final SongboxListParser parent;

	UserLatitudeEndListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end(String latitude) {
		parent.commentUser.setLatitude(latitude);
	}
}
