/*
 * Passes the copied pixel array to a single h instance, which is built in the constructor and
 * reused on every run, and returns its output unchanged.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.h;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

final class InvertFilter extends FilterJHLabsBase {

	public InvertFilter() {
		invertFilter = new h();
	}
	
	private h invertFilter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_INVERT; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		return invertFilter.a(pixels, w, h);
	}
}
