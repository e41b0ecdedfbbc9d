/*
 * Passes the pixels to a single p instance, after giving it a value derived from the image size on
 * each call.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.p;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

public final class SphereFilter extends FilterJHLabsBase {

	public SphereFilter() {
		sphereFilter = new p();
	}
	
	private p sphereFilter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_SPHERE; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		// A 460x300 image gives 300/2.3 ≈ 130.4. Any image whose shorter side is under 37 pixels
		// gets 16.
		sphereFilter.a(Math.max(16.0f, Math.min(w, h) / 2.3f));
		return sphereFilter.a(pixels, w, h);
	}
}
