/*
 * At the start of each track element, creates a new track and makes it the parse state's current
 * item. It appends the track to both the all-results and tracks lists, and adds the SONGS category
 * once per track.
 */
package com.pelvazo.lyricplayer.android.search;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class TrackStartListener implements StartElementListener {

	final CatSearchParseState state;

	TrackStartListener(CatSearchParseState state) {
		this.state = state;
	}

	@Override
	public final void start(Attributes attributes) {
		state.currentItem = new CatSearchResult$Track();
		state.getResult().getData().getAllResults().add(state.currentItem);
		state.getResult().getData().getTracks().add((CatSearchResult$Track)state.currentItem);
		state.getResult().getData().getCategories().add(CatSearchRequest$Category.SONGS);
	}
}
