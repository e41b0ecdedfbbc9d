/*
 * Runs the copied pixels through primaryFilter, feeds that result into blurFilter and returns the
 * output of the second stage. Both objects are built once and reused on every run.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.a_2;
import com.b.a.a.q;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

public final class BlackWhiteBlurFilter extends FilterJHLabsBase {

	public BlackWhiteBlurFilter() {
		primaryFilter = new q();
		blurFilter = new a_2();
	}
	
	private q primaryFilter;
	private a_2 blurFilter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_BLACK_WHITE_BLUR; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		// Called before each pass rather than once in the constructor.
		blurFilter.a();
		return blurFilter.a(primaryFilter.a(pixels, w, h), w, h);
	}
}
