/*
 * Combines each source pixel with the matching pixel of a mask array, one channel at a time, and
 * keeps the source alpha byte.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.m;

final class MaskBlendFilter extends m {
	
	MaskBlendFilter( PolarizeFilter parent, int[] blendPixels, int w ) {
		this.blendPixels = blendPixels;
		this.width = w;
	}

	private final int[] blendPixels;
	private final int width;

	@Override
	public int a(int x, int y, int rgb) {
		int r1 = ((rgb >> 16) & 0xFF);
		int g1 = ((rgb >> 8) & 0xFF);
		int b1 = (rgb & 0xFF);

		// The mask must share the image's width and be at least as large as the image, since it is
		// indexed row-major by y*width + x.
		int m = this.blendPixels[y * width + x];
		int r2 = ((m >> 16) & 0xFF);
		int g2 = ((m >> 8) & 0xFF);
		int b2 = (m & 0xFF);

		int r3 = blend(r1, r2);
		int g3 = blend(g1, g2);
		int b3 = blend(b1, b2);

		return (0xFF000000 & rgb) | (r3 << 16) | (g3 << 8) | b3;
	}

	// Overlay-style blend of a source channel with the mask channel
	private int blend(int c1, int c2) {
		// With integer division, c1=64 and c2=200 give 64*200/128 = 100. c1=200 and c2=100 give
		// 255 - 2*(255 - 100 - 200 + 78) = 189. The result goes through com.b.a.a.b.a.a before it
		// is returned.
		int i = (c1 < 0x80) ? (c1 * c2 / 0x80) : (0xFF - 2 * (0xFF - c2 - c1 + c1 * c2 / 0xFF));
		return com.b.a.a.b.a.a(i);
	}
}
