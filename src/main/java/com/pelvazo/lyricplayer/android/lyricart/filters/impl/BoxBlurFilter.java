/*
 * Passes the pixels to a single a_2 instance and returns what it produces. The value 9.0f is set
 * on that instance before every pass.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.a_2;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

public final class BoxBlurFilter extends FilterJHLabsBase {

	public BoxBlurFilter() {
		blurFilter = new a_2();
	}
	
	/**
	 * Created once and reused for every execute call on this filter.
	 */
	private a_2 blurFilter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_BOX_BLUR; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		blurFilter.a(9.0f);
		return blurFilter.a(pixels, w, h);
	}
}
