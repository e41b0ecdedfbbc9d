/*
 * Turns each handle inside shares into a UserProfile added to the current item's reshares. Start
 * builds it from the uuid and profile_pic attributes; end sets the text as its handle and adds it.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import com.pelvazo.common.model.UserProfile;

import org.xml.sax.Attributes;

final class ShareHandleListener2 implements TextElementListener {
	final TrendingParser2 parent;

	private UserProfile pendingProfile;

	ShareHandleListener2(TrendingParser2 parser) {
		this.parent = parser;
	}

	@Override
	public final void start(Attributes attributes) {
		final String uuid = attributes.getValue("uuid");
		// A handle without a uuid creates no profile, and end then skips it, so such entries are
		// dropped.
		if (uuid != null) {
			pendingProfile = new UserProfile();
			pendingProfile.setUuid(uuid);
			pendingProfile.setProfilePic(attributes.getValue("profile_pic"));
		}
	}

	@Override
	public final void end(String body) {
		if (pendingProfile != null) {
			pendingProfile.setHandle(body);
			parent.currentItem.getReshares().addProfile(pendingProfile);
			pendingProfile = null;
		}
	}
}
