/*
 * Remaps each pixel's red, green and blue values through the 3x3 table sz, leaving the alpha byte
 * unchanged.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.m;

final class SepiaFilter2 extends m {

	/**
	 * Read row by row: row 0 produces red, row 1 green and row 2 blue.
	 */
	final static float[] sz = { 
		0.393f, 0.769f, 0.189f,
		0.349f, 0.686f, 0.168f,
		0.272f, 0.534f, 0.131f, 
	};
	
	@Override
	public int a(int x, int y, int rgb) {
		int src_red = ((rgb >> 16) & 0xFF), src_green = ((rgb >> 8) & 0xFF), src_blue = (rgb & 0xFF);
		// A gray pixel (100, 100, 100) gives round(135.1) = 135 red, 120 green and round(93.7) =
		// 94 blue. Each value passes through com.b.a.a.b.a.a before it is packed.
		int r = com.b.a.a.b.a.a(Math.round(src_red * sz[0] + src_green * sz[1] + src_blue * sz[2]));
		int g = com.b.a.a.b.a.a(Math.round(src_red * sz[3] + src_green * sz[4] + src_blue * sz[5]));
		int b = com.b.a.a.b.a.a(Math.round(src_red * sz[6] + src_green * sz[7] + src_blue * sz[8]));
		return (0xFF000000 & rgb) | (r << 16) | (g << 8) | b;
	}
}
