/*
 * Maps a FilterType to a newly built ImageFilter, so every call gets its own instance and no
 * filter object, or any setting it holds, is shared between callers. It implements the same-named
 * interface from the parent package, which is why that type is written out in full.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;
import com.pelvazo.lyricplayer.android.lyricart.filters.ImageFilter;

public final class FilterFactory implements com.pelvazo.lyricplayer.android.lyricart.filters.FilterFactory {

	public FilterFactory() {
	}
	
	@Override
	public ImageFilter createFilter( FilterType type ) {
		// Stays null for a null type and for any FilterType constant without a case below, so
		// callers must check the result before using it.
		ImageFilter ret = null;
		
		// This check has to come first, because a switch on a null enum throws
		// NullPointerException.
		if ( type != null ) {
			switch ( type ) {
			case GRAYSCALE:
				ret = new GrayscaleFilter();
				break;
				
			case SEPIA:
				ret = new SepiaFilter();
				break;
				
			case DUMMY1:
				ret = new Dummy1Filter();
				break;
				
			case ASIS:
				ret = new AsIsFilter();
				break;
				
			case JHLABS_GRAY:
				ret = new GrayFilter();
				break;
				
			case JHLABS_GRAYSCALE:
				ret = new GrayscaleFilter2();
				break;
				
			case JHLABS_INVERT:
				ret = new InvertFilter();
				break;
				
			case JHLABS_SOLARIZE:
				ret = new SolarizeFilter();
				break;
				
			case JHLABS_GLOW:
				ret = new GlowFilter();
				break;
				
			case JHLABS_WATER:
				ret = new WaterFilter();
				break;
				
			case JHLABS_PINCH:
				ret = new PinchFilter();
				break;
				
			case JHLABS_BOX_BLUR:
				ret = new BoxBlurFilter();
				break;
				
			case JHLABS_POSTERIZE:
				ret = new PosterizeFilter();
				break;
				
			case JHLABS_SPHERE:
				ret = new SphereFilter();
				break;
				
			case JHLABS_BLACK_WHITE:
				ret = new BlackWhiteFilter();
				break;
				
			case JHLABS_BLACK_WHITE_BLUR:
				ret = new BlackWhiteBlurFilter();
				break;
				
			case JHLABS_NOISE:
				ret = new NoiseFilter();
				break;
				
			case JHLABS_SEPIA_NOISE:
				ret = new SepiaNoiseFilter();
				break;
				
			case JHLABS_POLARIZE:
				ret = new PolarizeFilter();
				break;
			}
		}
		
		return ret;
	}
}
