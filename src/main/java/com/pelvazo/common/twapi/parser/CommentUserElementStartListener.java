/*
 * Creates a new Like in parent.like whenever a comment's handle node starts;
 * CommentUserHandleEndListener then sets its handle when that node ends.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.twapi.model.Like;

import org.xml.sax.Attributes;

final class CommentUserElementStartListener implements StartElementListener {
	final SongboxListParser parent;

	CommentUserElementStartListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void start(Attributes attributes) {
		parent.like = new Like();
	}
}
