/*
 * Stores the uuid text on the ListenerProfileInfo result data; the cast relies on createResult
 * building that type.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.model.ListenerProfileInfo;

final class ListenerUuidListener implements EndTextElementListener {
	final ListenerProfileParser parent;
	ListenerUuidListener(ListenerProfileParser parser) { this.parent = parser; }

	@Override
	public final void end(String body) {
		((ListenerProfileInfo)parent.getResultData()).setUuid(body);
	}
}
