package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Appends a new entry for each song element, copying its count, pct and relative_pct attributes as
 * strings, with null for any that are missing; the title and artist are filled later by their own
 * listeners.
 */
final class SongEntryListener implements StartElementListener {

	private final MusicSearchParser owner;
	private final ArrayList items;
	
	SongEntryListener(final MusicSearchParser owner, final ArrayList items) {
		this.owner = owner;
		this.items = items;
	}
	
	@Override
	public void start(final Attributes attributes) {
		PlayCountEntry entry = new PlayCountEntry();
		entry.count = attributes.getValue("count");
		entry.percent = attributes.getValue("pct");
		entry.relativePercent = attributes.getValue("relative_pct");
		items.add(entry);
	}

}
