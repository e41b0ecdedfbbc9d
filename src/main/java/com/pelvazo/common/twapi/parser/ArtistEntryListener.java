package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * At element start, creates an entry from each artist element's count, pct and relative_pct
 * attributes; at element end, sets the entry's artist from the body.
 */
final class ArtistEntryListener implements TextElementListener {

	private final MusicSearchParser owner;
	private final ArrayList items;
	
	int index;
	
	ArtistEntryListener(final MusicSearchParser owner, final ArrayList items) {
		this.owner = owner;
		this.items = items;
		
		index = 0;
	}
	
	@Override
	public void end(String body) {
		// index moves in step with start: the first artist's start adds entry 0, and its end fills
		// entry 0 and leaves index at 1.
		PlayCountEntry entry = (PlayCountEntry) items.get(index++);
		entry.artist = body;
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
