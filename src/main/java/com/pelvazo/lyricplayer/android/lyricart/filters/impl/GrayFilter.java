/*
 * Passes the copied pixel array to a single e instance, which is built in the constructor and
 * reused on every run, and returns its output unchanged.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.e;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

final class GrayFilter extends FilterJHLabsBase {

	public GrayFilter() {
		grayFilter = new e();
	}
	
	private e grayFilter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_GRAY; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		return grayFilter.a(pixels, w, h);
	}
}
