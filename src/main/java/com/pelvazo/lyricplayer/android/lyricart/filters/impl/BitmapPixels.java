/*
 * Copies every pixel of a bitmap into a row-major int array, using the width as the stride, so
 * pixel (x, y) sits at y*width + x.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import android.graphics.Bitmap;

public final class BitmapPixels {

	public BitmapPixels( Bitmap source ) {
		width = source.getWidth();
		height = source.getHeight();
		pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
	}
	
	public final int width;
	public final int height;
	/**
	 * Not final, so a filter's result array can replace the copy.
	 */
	public int[] pixels; // filters will update
}
