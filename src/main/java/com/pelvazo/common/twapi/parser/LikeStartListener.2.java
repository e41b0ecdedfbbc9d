/*
 * Opens a like on the SongCommentsParser from the element's uuid attribute, for LikeEndListener to
 * complete. A uuid matching the current user also marks the item as liked.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.twapi.model.Like;

import org.xml.sax.Attributes;

final class LikeStartListener implements StartElementListener {

	final SongCommentsParser parent;

	LikeStartListener(SongCommentsParser parser) {
		this.parent = parser;
	}

	@Override
	public final void start(Attributes attributes) {
			parent.currentLike = new Like();
			parent.currentLike.setUuid(attributes.getValue("uuid"));
			// This is the current user
			if (parent.currentUserUuid != null && parent.currentUserUuid.equals(attributes.getValue("uuid"))) {
				parent.item.setLiked(true);
			}
	}
}
