/*
 * Passes the text of user/longitude, as a string without parsing, to the CommentUser opened for
 * the enclosing user node.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class UserLongitudeEndListener implements EndTextElementListener {
	final SongboxListParser parent;

	UserLongitudeEndListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end(String longitude) {
		parent.commentUser.setLongtitude(longitude);
	}
}
