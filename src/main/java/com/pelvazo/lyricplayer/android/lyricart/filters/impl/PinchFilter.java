/*
 * Passes the pixels to a single l instance, after giving it a value derived from the image size on
 * each call.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.l;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

public final class PinchFilter extends FilterJHLabsBase {

	public PinchFilter() {
		pinchFilter = new l();
	}
	
	private l pinchFilter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_PINCH; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		// The value follows the shorter side and never drops below 16. A 400x300 image gives
		// 300/1.9 ≈ 157.9, while a 20x20 image gives 16.
		pinchFilter.a(Math.max(16.0f, Math.min(w, h) / 1.9f));
		return pinchFilter.a(pixels, w, h);
	}
}
