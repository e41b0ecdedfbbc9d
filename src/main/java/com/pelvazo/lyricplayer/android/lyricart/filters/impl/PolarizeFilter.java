/*
 * Builds a mask from a grayscaled, three-times-blurred and inverted copy of the image, then blends
 * the original pixels with that mask through MaskBlendFilter. The mask's threshold is taken from a
 * histogram so that at least about 30% of the pixels fall below it.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import com.b.a.a.a_2;
import com.b.a.a.f;
import com.b.a.a.h;
import com.b.a.a.j;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

public final class PolarizeFilter extends FilterJHLabsBase {

	public PolarizeFilter() {
		grayscaleFilter = new f();
		blurFilter = new a_2();
		invertFilter = new h();
		thresholdFilter = new j();
	}
	
	private f grayscaleFilter;
	private a_2 blurFilter;
	private h invertFilter;
	private j thresholdFilter;
	
	@Override
	public FilterType getType() { return FilterType.JHLABS_POLARIZE; }

	@Override
	protected int[] filterPixels(int[] pixels, int w, int h) {
		// pixels is passed again to the final blend, so the intermediate stages keep their results
		// in work.
		int[] work = grayscaleFilter.a(pixels, w, h);
		blurFilter.a(16.0f);
		// Configured once with 16, then run three times, with each pass reading the previous
		// pass's output.
		work = blurFilter.a(work, w, h);
		work = blurFilter.a(work, w, h);
		work = blurFilter.a(work, w, h);
		work = invertFilter.a(work, w, h);
		
		// Find threshold
		int[] histogram = new int[256];
		for ( int i = 0, N = w*h; i < N; ++i ) {
			// Only the low byte of each pixel is counted.
			++histogram[(work[i] & 0xFF)];
		}
	
		int thres = 0;
		// For a 100x100 image this is round(10000 * 0.3) = 3000.
		final int TARGET = Math.round(w*h * (1f - 0.7f));
        // thres ends one past the bucket where the running total first reaches TARGET. For
        // example, if buckets 0 to 9 hold 3000 pixels, the loop stops at thres = 10. It can reach
        // 256.
        for ( int total=0; thres <= 255 && total < TARGET; ++thres ) {
        	total += histogram[thres];
        }

		// The threshold is passed scaled by 255, so 10 becomes about 0.039.
		thresholdFilter.a(thres/255f);
		thresholdFilter.a();
		int[] mask = thresholdFilter.a(work, w, h);

		// Use mask to blend
		MaskBlendFilter maskFilter = new MaskBlendFilter(this, mask, w);
		// The mask has the same w and h as pixels, which MaskBlendFilter relies on when it indexes
		// by y*w + x.
		return maskFilter.a( pixels, w, h ); // thresholding replaces color with black/white amongst other things
	}
}
