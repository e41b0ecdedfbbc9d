/*
 * At the start of each lyric element, creates a new lyric and makes it the parse state's current
 * item. It appends the lyric to both the all-results and lyrics lists, and adds the LYRICS
 * category once per lyric.
 */
package com.pelvazo.lyricplayer.android.search;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class LyricStartListener implements StartElementListener {

	final CatSearchParseState state;

	LyricStartListener(CatSearchParseState state) {
		this.state = state;
	}

	@Override
	public final void start(Attributes attributes) {
		state.currentItem = new CatSearchResult$Lyric();
		state.getResult().getData().getAllResults().add(state.currentItem);
		state.getResult().getData().getLyrics().add((CatSearchResult$Lyric)state.currentItem);
		state.getResult().getData().getCategories().add(CatSearchRequest$Category.LYRICS);
	}
}
