/*
 * Passes the pixels to a single n instance and returns its result. That instance is configured
 * once, in the constructor, with the value 5.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.n;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

public final class PosterizeFilter extends FilterJHLabsBase {

	public PosterizeFilter() {
		posterizeFilter = new n();
		posterizeFilter.a(5);
	}
	
	private n posterizeFilter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_POSTERIZE; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		return posterizeFilter.a(pixels, w, h);
	}
}
