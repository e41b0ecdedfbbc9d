/*
 * Applies a JHLabs water ripple whose radius and wavelength are worked out from the image size on
 * every doFilter call.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.jabistudio.androidjhlabs.filter.WaterFilter;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

class FilterJHLabsWaterImpl extends FilterJHLabsBase {

	private WaterFilter mEngine;
	
	public FilterJHLabsWaterImpl() {
		mEngine = new WaterFilter();
	}
	
	@Override
	public FilterType getType() {
		return FilterType.JHLABS_WATER;
	}

    @Override
    protected int[] doFilter(
    		final int[] pixels, 
    		final int width, 
    		final int height) {

    	mEngine.setRadius(Math.max(16, Math.round(Math.min(width, height) / 3.0f)));
    	// This reads back the radius set on the line above, so the two setters must stay in this
    	// order. A 300x300 image gives radius 100 and wavelength 23.3. A 120x120 image gives
    	// radius 40 and wavelength 9.3, which is raised to 16.
    	mEngine.setWavelength(Math.max(16.0f, mEngine.getRadius() / 4.3f));
    	
    	return mEngine.filter(pixels, width, height); 	
    }
}
