/*
 * Builds one shared-with profile per handle inside shares: start creates the profile with the uuid
 * attribute, and end adds the handle text and appends the profile to pendingShares.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import com.pelvazo.common.model.UserProfile;

import org.xml.sax.Attributes;

final class ShareHandleListener implements TextElementListener {
	
	private final UserSongParser owner;	
	
	ShareHandleListener(final UserSongParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String handle) {
		owner.currentProfile.setHandle(handle);
		owner.pendingShares.add(owner.currentProfile);
		// Cleared once appended, so the next handle starts from a new profile.
		owner.currentProfile = null;
	}

	@Override
	public void start(final Attributes attributes) {
		owner.currentProfile = new UserProfile();
		owner.currentProfile.setUuid(attributes.getValue("uuid"));
	}

}
