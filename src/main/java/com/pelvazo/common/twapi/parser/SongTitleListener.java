package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import java.util.ArrayList;

/**
 * Sets the title of the last entry in the shared list, which is the one SongEntryListener added
 * when the enclosing song element started.
 */
final class SongTitleListener implements EndTextElementListener {
	
	private final MusicSearchParser owner;
	private final ArrayList items;

	SongTitleListener(final MusicSearchParser owner, final ArrayList items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void end(String body) {
		((PlayCountEntry) items.get(items.size() - 1)).title = body;
	}

}
