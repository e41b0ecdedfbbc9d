/*
 * Copies the full text of a title element into the current item once the element ends.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

final class NewsTitleListener implements EndTextElementListener {

	private final NewsNotifierParser owner;
	
	NewsTitleListener(final NewsNotifierParser owner) {
		this.owner = owner;
	}

	@Override
	public void end(String title) {
		owner.mItem.setTitle(title);
	}

}
