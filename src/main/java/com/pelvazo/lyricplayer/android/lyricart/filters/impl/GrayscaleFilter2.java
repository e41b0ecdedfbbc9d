/*
 * Passes the pixels to a single f instance and returns its result. PolarizeFilter also builds an f
 * as the first stage of its own pipeline.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.f;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

final class GrayscaleFilter2 extends FilterJHLabsBase {

	public GrayscaleFilter2() {
		grayscaleFilter = new f();
	}
	
	private f grayscaleFilter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_GRAYSCALE; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		return grayscaleFilter.a(pixels, w, h);
	}
}
