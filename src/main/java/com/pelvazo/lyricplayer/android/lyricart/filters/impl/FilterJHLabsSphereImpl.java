/*
 * Applies a JHLabs sphere lens distortion whose radius is worked out from the image size each time
 * doFilter runs.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.jabistudio.androidjhlabs.filter.SphereFilter;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

public class FilterJHLabsSphereImpl extends FilterJHLabsBase {

	private SphereFilter mEngine;
	
	public FilterJHLabsSphereImpl() {
		mEngine = new SphereFilter();
	}
	
	@Override
	public FilterType getType() {
		return FilterType.JHLABS_SPHERE;
	}

    @Override
    protected int[] doFilter(
    		final int[] pixels, 
    		final int width, 
    		final int height) {

		// The radius is the shorter side divided by 2.3, with a floor of 16. A 460x300 image gives
		// 130.4, while a 30-pixel side gives 13.04, which is raised to 16.
		float radius = Math.max(16.0f, Math.min(width, height) / 2.3f);
		mEngine.setRadius(radius);

		return mEngine.filter(pixels, width, height);
    }
}
