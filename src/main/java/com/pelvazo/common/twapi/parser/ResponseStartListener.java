/*
 * Sets the parser's success flag when the response root starts; only the exact value "true" gives
 * true, while a missing attribute, "TRUE" or any other text gives false.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * Handles <code>response</code> nodes.
 */
final class ResponseStartListener implements StartElementListener {
	final SharingResultParser parent;
	
	ResponseStartListener(SharingResultParser parent) {
		this.parent = parent;
	}
		
	@Override
    public void start(Attributes attributes) {
		parent.success = "true".equals(attributes.getValue(SharingResultParser.ATTR_SUCCESS));
	}
}
