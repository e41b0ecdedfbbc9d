/*
 * Starts a new item for each message element: it sets the item's type and ab_version from the
 * attributes, updates the response's minimum wait, and appends the item to the response's list.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import com.pelvazo.common.twapi.model.NewsNotifierResponse;
import com.pelvazo.common.twapi.model.NewsNotifierResponse.Item;

import org.xml.sax.Attributes;

final class NewsItemStartListener implements StartElementListener {

	private final NewsNotifierParser owner;
	
	NewsItemStartListener(final NewsNotifierParser owner) {
		this.owner = owner;
	}

	@Override
	public void start(final Attributes attributes) {
		owner.mItem = new Item();
		owner.mItem.setType(owner.stringToType(attributes.getValue("type")));
		owner.mItem.setABVersion(attributes.getValue("ab_version"));
		
		// min_wait is set on the whole response at every message, so the last message wins; a
		// missing or non-numeric value throws NumberFormatException and resets it to 0.
		try {
			((NewsNotifierResponse) owner.getResultData()).setMinWait(Integer.parseInt(attributes.getValue("min_wait")));
		} catch (NumberFormatException e) {
			((NewsNotifierResponse) owner.getResultData()).setMinWait(0);
		}
		
		((NewsNotifierResponse) owner.getResultData()).getItems().add(owner.mItem);
	}

}
