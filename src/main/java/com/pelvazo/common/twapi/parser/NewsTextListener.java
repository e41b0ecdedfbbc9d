/*
 * Fills the current item's count from the count attribute at element start, then its text from the
 * element body at element end.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import com.pelvazo.common.Log;

import org.xml.sax.Attributes;

final class NewsTextListener implements TextElementListener {

	private final NewsNotifierParser owner;
	
	NewsTextListener(final NewsNotifierParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String capsule) {
		owner.mItem.setText(capsule);
	}

	@Override
	public void start(final Attributes attributes) {
		// A missing count makes getValue return null, which parseInt rejects, so the item falls
		// back to a count of 1 after logging.
		try {
			owner.mItem.setCount(Integer.parseInt(attributes.getValue("count")));
		} catch (NumberFormatException e) {
			Log.infoWithThrowable("NewsNotifierRequest::Parser::getRootElement. " +
						"Error parsing count.  We prolly only have one event, so " +
						"defaulting to 1", e);
			owner.mItem.setCount(1);
		}
	}

}
