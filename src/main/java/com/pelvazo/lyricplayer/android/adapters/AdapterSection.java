/*
 * Pairs a section title with the child adapter it wraps; the header starts shown, and only
 * hideHeader changes that, one way.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.widget.Adapter;

public final class AdapterSection {

	String title = null;
	String tag = null;
	Adapter adapter = null;
	private boolean headerShown = true;

	public AdapterSection(String title, Adapter adapter) {
		this.title = title;
		this.adapter = adapter;
		this.tag = null;
		this.headerShown = true;
	}
	
	public final boolean getHeaderShown() {
		return headerShown;
	}

	public final void hideHeader() {
		headerShown = false;
	}
	
}
