/*
 * Passes the copied pixel array straight to a single q instance and returns its result. That
 * instance is created once and reused for every execute call on this filter.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.q;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

public final class BlackWhiteFilter extends FilterJHLabsBase {

	public BlackWhiteFilter() {
		filter = new q();
	}
	
	private q filter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_BLACK_WHITE; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		return filter.a(pixels, w, h);
	}
}
