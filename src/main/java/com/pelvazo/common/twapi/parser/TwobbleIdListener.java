/*
 * Copies the id attribute of a twobble node into the parser's twobbleId; it stores null when the
 * attribute is absent, and a later twobble node overwrites an earlier one.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * Sets the id of a twobble.
 */
final class TwobbleIdListener implements StartElementListener {

	final SharingResultParser parent;
	
	TwobbleIdListener(SharingResultParser parent) {
		this.parent = parent;
	}
		
	@Override
    public void start(Attributes attributes) {
		parent.twobbleId = attributes.getValue(SharingResultParser.ATTR_TWOBBLE_ID);
	}
}
