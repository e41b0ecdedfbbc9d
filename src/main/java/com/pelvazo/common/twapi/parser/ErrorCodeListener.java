/*
 * Stores the code attribute of the error node in errorCode, which getErrorCode returns; it stays
 * null when there is no error node or the node has no code attribute.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ErrorCodeListener implements StartElementListener {

	final SharingResultParser parent;
	
	ErrorCodeListener(SharingResultParser parent) {
		this.parent = parent;
	}

	@Override
    public void start(Attributes attributes) {
		parent.errorCode = attributes.getValue(SharingResultParser.ATTR_ERROR_CODE);
	}

}
