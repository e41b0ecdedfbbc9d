/*
 * Sets the current song's owner to a new UserId built from the owner element's uuid and handle
 * attributes; any missing attribute is passed on as null.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.model.UserId;

import org.xml.sax.Attributes;

final class OwnerStartListener implements StartElementListener {

	private final UserSongParser owner;
	
	OwnerStartListener(final UserSongParser owner) {
		this.owner = owner;
	}
	
	@Override
	public void start(final Attributes attributes) {
		UserId user = new UserId();
		user.setUuid(attributes.getValue("uuid"));
		user.setHandle(attributes.getValue("handle"));
		owner.currentSong.owner = user;
	}

}
