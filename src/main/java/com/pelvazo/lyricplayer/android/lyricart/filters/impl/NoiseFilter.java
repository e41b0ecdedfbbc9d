/*
 * Passes the pixels to a single k instance. The constructor sets that instance up once by calling
 * b() and then a(), and every later run reuses the set-up object.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.k;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

public final class NoiseFilter extends FilterJHLabsBase {

	public NoiseFilter() {
		noiseFilter = new k();
		noiseFilter.b();
		noiseFilter.a();
	}
	
	private k noiseFilter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_NOISE; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		return noiseFilter.a(pixels, w, h);
	}
}
