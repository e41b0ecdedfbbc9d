/*
 * Adds one Identity per identities/provider node to the current friend. start creates the Identity
 * and attaches it only when the type attribute maps to a known SocialProvider, and end stores the
 * node text as its handle.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.Log;
import com.pelvazo.common.gigya.Identity;

import org.xml.sax.Attributes;

final class IdentityListener implements TextElementListener {
	final FriendListParser parent;

	Identity identity;

	IdentityListener(FriendListParser friendListParser) {
		this.parent = friendListParser;
	}

	@Override
	public void end(String handleText) {
		identity.setHandle(handleText);
	}

	@Override
	public void start(Attributes attributes) {
		identity = new Identity();
		final SocialProvider network = SocialProvider.fromValue(attributes.getValue("type"));
		// When the type is unknown or missing, the identity is logged and left unattached, so the
		// handle that end later sets on it is not kept.
		if (null != network) {
			identity.setProvider(network);
			parent.friend.getIdentities().add(identity);
		} else {
			Log.error("GetSocialContactsParser: Network type unknown for identity of " + parent.friend);
		}
	}
}
