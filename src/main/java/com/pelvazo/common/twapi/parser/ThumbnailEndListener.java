/*
 * Stores the text of a song's user/thumbnail node as the thumbnail of the CommentUser being
 * filled.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class ThumbnailEndListener implements EndTextElementListener {
	final SongboxListParser parent;

	ThumbnailEndListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end(String uuid) {
		parent.commentUser.setAvatarUrl(uuid);
	}
}
