/*
 * Binds the inherited TrendingParser2 listeners to a top-level item element, for responses that
 * carry a single item.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;

/**
 * For responses where we have just an <item>
 */
public final class SimpleItemParser extends TrendingParser2 {

	@Override
	public void onRootElement(final RootElement root) {
		Element channel = root.getChild("item");
		bindListeners(channel);
	}
}
