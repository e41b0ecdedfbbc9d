/*
 * Runs SepiaFilter2 over the pixels first and feeds its output into a k instance. That instance is
 * set up in the constructor with b() then a(), in the same order NoiseFilter uses.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.k;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

public final class SepiaNoiseFilter extends FilterJHLabsBase {

	public SepiaNoiseFilter() {
		noiseFilter = new k();
		noiseFilter.b();
		noiseFilter.a();
		sepiaFilter = new SepiaFilter2();
	}
	
	private k noiseFilter;
	private SepiaFilter2 sepiaFilter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_SEPIA_NOISE; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		return noiseFilter.a(sepiaFilter.a(pixels, w, h), w, h);
	}
}
