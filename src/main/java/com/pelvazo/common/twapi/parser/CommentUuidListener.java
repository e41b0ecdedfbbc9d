/*
 * Sets the uuid attribute on the comment opened by CommentElementListener, so it must fire between
 * that comment's start and end.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class CommentUuidListener implements StartElementListener {
	final SongCommentsParser parent;
	CommentUuidListener(SongCommentsParser parser) { this.parent = parser; }

	@Override
	public final void start(Attributes attributes) {
			parent.currentComment.setUserUuid(attributes.getValue("uuid"));
	}
}
