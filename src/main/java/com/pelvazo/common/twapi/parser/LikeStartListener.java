/*
 * Marks the current item as liked as soon as any likes/handle node starts, so a single handle is
 * enough to set the flag.
 * On a SongCommentsParser it opens a like from the element's uuid attribute, for LikeEndListener
 * to complete. A uuid matching the current user also marks the item as liked.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.twapi.model.Like;

import org.xml.sax.Attributes;

final class LikeStartListener implements StartElementListener {
	final SongboxListParser parent;
	final SongCommentsParser parser;

	LikeStartListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
		this.parser = null;
	}

	LikeStartListener(SongCommentsParser parser) {
		this.parent = null;
		this.parser = parser;
	}

	@Override
	public void start(Attributes attributes) {
		if (parser != null) {
			parser.currentLike = new Like();
			parser.currentLike.setUserUuid(attributes.getValue("uuid"));
			// This is the current user
			if (parser.currentUserUuid != null && parser.currentUserUuid.equals(attributes.getValue("uuid"))) {
				parser.item.setLiked(true);
			}
			return;
		}
		parent.item.setLiked(true);
	}
}
