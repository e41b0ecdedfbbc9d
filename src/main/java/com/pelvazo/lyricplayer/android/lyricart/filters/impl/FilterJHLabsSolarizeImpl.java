/*
 * Wraps a JHLabs SolarizeFilter that is built once and reused. doFilter passes the pixels and size
 * straight to it without changing any setting.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.jabistudio.androidjhlabs.filter.SolarizeFilter;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

class FilterJHLabsSolarizeImpl extends FilterJHLabsBase {

	private SolarizeFilter mEngine;
	
	public FilterJHLabsSolarizeImpl() {
		mEngine = new SolarizeFilter();
	}
	
	@Override
	public FilterType getType() {
		return FilterType.JHLABS_SOLARIZE;
	}

    @Override
    protected int[] doFilter(
    		final int[] pixels, 
    		final int width, 
    		final int height) {

    	// The output depends only on the engine's default settings.
    	return mEngine.filter(pixels, width, height); 	

    }
}
