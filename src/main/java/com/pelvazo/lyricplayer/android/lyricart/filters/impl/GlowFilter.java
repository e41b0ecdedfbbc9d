/*
 * Passes the copied pixel array to a single d instance, which is built in the constructor and
 * reused on every run, and returns its output unchanged.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.d;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

final class GlowFilter extends FilterJHLabsBase {

	public GlowFilter() {
		glowFilter = new d();
	}
	
	private d glowFilter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_GLOW; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		return glowFilter.a(pixels, w, h);
	}
}
