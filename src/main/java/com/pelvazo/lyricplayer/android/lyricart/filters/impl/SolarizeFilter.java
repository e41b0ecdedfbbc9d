/*
 * Passes the copied pixel array to a single o instance, which is built in the constructor and
 * reused on every run, and returns its output unchanged.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.o;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

final class SolarizeFilter extends FilterJHLabsBase {

	public SolarizeFilter() {
		solarizeFilter = new o();
	}
	
	private o solarizeFilter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_SOLARIZE; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		return solarizeFilter.a(pixels, w, h);
	}
}
