/*
 * Copies the uuid and profile_pic attributes of the element it is bound to into the profile object
 * of the owning LyricsAdapter.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ProfilePicListener implements StartElementListener {
	
	private final LyricsAdapter owner;	
	
	ProfilePicListener(final LyricsAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void start(final Attributes attributes) {
		owner.profile.setUuid(attributes.getValue("uuid"));
		owner.profile.setProfilePic(attributes.getValue("profile_pic"));
	}

}
