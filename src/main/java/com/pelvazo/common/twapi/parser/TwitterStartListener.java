/*
 * Makes twitter the current provider when its node starts, so the gigya child that follows is
 * keyed to it, and adds it to the unauthorized list when auth is exactly "false".
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class TwitterStartListener implements StartElementListener {
	final SharingResultParser parent;
	
	TwitterStartListener(SharingResultParser parent) {
		this.parent = parent;
	}
		
	@Override
    public void start(Attributes attributes) {
		parent.currentProvider = "twitter";
		
		if("false".equals(attributes.getValue("auth"))) {
			parent.unauthorizedProviders.add(parent.currentProvider);
		}
	}
}
