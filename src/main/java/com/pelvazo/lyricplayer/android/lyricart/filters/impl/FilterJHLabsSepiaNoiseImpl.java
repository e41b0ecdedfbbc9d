/*
 * Turns an image into a grainy sepia print. doFilter first runs every pixel through the nested
 * SepiaFilter colour matrix, then hands that result to a JHLabs NoiseFilter that the constructor
 * sets to Gaussian noise of amount 32. Both engines are created once and reused on every call.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.jabistudio.androidjhlabs.filter.NoiseFilter;
import com.jabistudio.androidjhlabs.filter.PointFilter;
import com.jabistudio.androidjhlabs.filter.util.PixelUtils;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

public class FilterJHLabsSepiaNoiseImpl extends FilterJHLabsBase {

	private NoiseFilter mEngineNoise;
	private SepiaFilter mEngineSepia;
	
	public FilterJHLabsSepiaNoiseImpl() {
		mEngineNoise = new NoiseFilter();
    	//defaults
    	mEngineNoise.setDistribution(NoiseFilter.GAUSSIAN);
    	mEngineNoise.setAmount(32);
    	
    	mEngineSepia = new SepiaFilter();
	}
	
	@Override
	public FilterType getType() {
		return FilterType.JHLABS_SEPIA_NOISE;
	}

    @Override
    protected int[] doFilter(final int[] pixels, final int width, final int height) {

    	//chain-efect of sepia and noise
    	
    	int[] outPixels = mEngineSepia.filter(pixels, width, height);
    	// The noise pass takes the sepia output rather than the source pixels, so this order
    	// decides which effect is applied last.
    	outPixels = mEngineNoise.filter(outPixels, width, height);
    	
    	return outPixels;
    }
    
    /**
     * Sepia-permutator filter
     *
     */
    private static class SepiaFilter extends PointFilter {
        
        /**
         * Matrix of constants
         */
        private final static float[] MATRIX = { 0.393f, 0.769f, 0.189f, 0.349f, 0.686f, 0.168f, 0.272f, 0.534f, 0.131f };
        
        @Override
        public int filterRGB(final int x, final int y, final int rgb) {
        	
        	 // Alpha is masked in place rather than shifted, so it can be ORed back unchanged at
        	 // the end.
        	 int a = rgb & 0xff000000;
             int r = (rgb >> 16) & 0xff;
             int g = (rgb >> 8) & 0xff;
             int b = rgb & 0xff;
             
             // Each matrix row weights red, green and blue in that order.
             int newR = PixelUtils.clamp(Math.round(r * MATRIX[0] + g * MATRIX[1] + b * MATRIX[2]));
             int newG = PixelUtils.clamp(Math.round(r * MATRIX[3] + g * MATRIX[4] + b * MATRIX[5]));
             int newB = PixelUtils.clamp(Math.round(r * MATRIX[6] + g * MATRIX[7] + b * MATRIX[8]));
             
             return a | (newR << 16) | (newG << 8) | newB;
        }
    }

}
