/*
 * Marks the current item as liked as soon as any likes/handle node starts, so a single handle is
 * enough to set the flag.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class LikeStartListener implements StartElementListener {
	final SongboxListParser parent;

	LikeStartListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void start(Attributes attributes) {
		parent.item.setLiked(true);
	}
}
