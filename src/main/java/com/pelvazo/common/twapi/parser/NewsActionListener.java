/*
 * Stores the text of an action_url element as the current item's action URL when the element ends.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class NewsActionListener implements EndTextElementListener {

	private final NewsNotifierParser owner;
	
	NewsActionListener(final NewsNotifierParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String url) {
		owner.mItem.setActionUrl(url);
	}

}
