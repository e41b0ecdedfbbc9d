/*
 * Sets two size-dependent values on a single t instance before each run, then passes it the pixels
 * and returns its result.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.t;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

final class WaterFilter extends FilterJHLabsBase {

	public WaterFilter() {
		waterFilter = new t();
	}
	
	private t waterFilter;

	@Override
	public FilterType getType() { return FilterType.JHLABS_WATER; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		// round(min(w, h)/3), never below 16. For example, a 900x1200 image gives 300.
		waterFilter.b(Math.max(16, Math.round(Math.min(w, h) / 3f)));
		// The value read from waterFilter.b() is divided by 4.3 and kept at 16 or more, so a
		// reading of 300 gives about 69.8.
		waterFilter.a(Math.max(16f, waterFilter.b() / 4.3f)); // derived from the value set above

		return waterFilter.a(pixels, w, h);
	}
}
