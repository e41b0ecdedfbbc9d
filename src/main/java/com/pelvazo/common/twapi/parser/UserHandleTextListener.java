/*
 * Builds one sharing user per shares/handle node. start creates a UserProfile holding the uuid
 * attribute. end sets the handle text, appends the profile to parent.userProfiles and clears the
 * field.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import com.pelvazo.common.model.UserProfile;

import org.xml.sax.Attributes;

final class UserHandleTextListener implements TextElementListener {
	final SongboxListParser parent;

	UserHandleTextListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end(String shareTitle) {
		parent.userProfile.setHandle(shareTitle);
		parent.userProfiles.add(parent.userProfile);
		parent.userProfile = null;
	}

	@Override
	public void start(Attributes attributes) {
		parent.userProfile = new UserProfile();
		parent.userProfile.setUuid(attributes.getValue("uuid"));
	}
}
