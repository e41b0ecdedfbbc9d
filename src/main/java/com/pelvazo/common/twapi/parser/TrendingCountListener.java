/*
 * Reads the totalCount attribute of trending_items into the TrendingResult held as the parser's
 * result data; a missing or non-numeric value makes parseInt throw, and nothing here catches it.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class TrendingCountListener implements StartElementListener {

	private final TrendingParser owner;
	
	TrendingCountListener(final TrendingParser owner) {
		this.owner = owner;
	}

	@Override
	public void start(final Attributes attributes) {
		owner.getResultData().totalCount = Integer.parseInt(attributes.getValue("totalCount"));
	}

}
