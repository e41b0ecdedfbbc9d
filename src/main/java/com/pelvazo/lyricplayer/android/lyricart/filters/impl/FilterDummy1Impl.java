/*
 * Applies a brightness falloff. Pixels near a point a quarter of the way in from the top-left
 * corner are brightened, and pixels farther out are darkened along a quadratic curve of distance.
 * Bitmaps whose short side is 16 pixels or less instead get one uniform brightening through a
 * color-matrix paint. The size-based thumbnail draws the same falloff over flat gray. On failure
 * execute returns the source and the thumbnail returns null.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.lyricart.filters.Filter;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

/**
 * DUMMY1 filter implementation
 */
class FilterDummy1Impl implements Filter {
	// public interface members
	
	public FilterDummy1Impl() {
	}
	
	// Filter implementation
	
	@Override
	public FilterType getType() {
		return FilterType.DUMMY1;
	}
	
	@Override
	public Bitmap execute(Bitmap source, Bundle parameters) {
		Bitmap out = null;
		try {
			Point sz = new Point();
			// An invalid source is returned unchanged rather than null, matching the failure path
			// below.
			if (!FilterImplUtils.validateBitmap(source, sz)) {
				Log.d("FilterDummy1Impl::execute: invalid source");
				return source;
			}
			
			out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			
			// Small bitmaps skip the per-pixel loop and are uniformly brightened by mFilterColor
			// (brightness 0.5).
			if (Math.min(sz.x, sz.y) <= 16) {
				Rect rect = new Rect(0, 0, sz.x, sz.y);
				Paint paint = new Paint();
				paint.setColorFilter(mFilterColor);
				Canvas canvas = new Canvas(out);
				canvas.drawBitmap(source, rect, rect, paint);
			} else {
			    final float xOrg = sz.x / 4.0f;
			    final float yOrg = sz.y / 4.0f;
			    // distMax is three quarters of the short side, and coefA scales ofs² so brightness
			    // runs from BRIGHTNESS_MAX at the origin to BRIGHTNESS_MIN at distMax and beyond.
			    // E.g. for 400x300, the origin is (100, 75), distMax is 225 and coefA is
			    // 1.25/50625; at the origin ofs=225 gives −0.75 + 1.25 = 0.5.
			    final float distMax = (float)(Math.min(sz.x, sz.y) * 3) / 4.0f;
			    final float coefA = (BRIGHTNESS_MAX - BRIGHTNESS_MIN) / (distMax * distMax);

			    
			    for (int y = 0; y < sz.y; ++y) {
				    for (int x = 0; x < sz.x; ++x) {
						float dx = x - xOrg;
				    	float dy = y - yOrg;
				    	float dist = (float)Math.sqrt(dx * dx + dy * dy);
				    	float ofs = Math.max(0f, distMax - dist);
				    	float brightness = BRIGHTNESS_MIN + coefA * ofs * ofs;
				    	
				    	out.setPixel(x, y, adjustColorBrightness(source.getPixel(x, y), brightness));
				    }
			    }
			    
			}
		} catch (Throwable exception) {
			Log.e("FilterDummy1Impl::execute: failed", exception);
			// A partly drawn output is recycled and dropped, so the caller gets the untouched
			// source instead.
			if (out!=null) {
				out.recycle();
				out = null;
			}
		}
		
		if (out==null)
			out = source;
			
		return out;
	}
	
	@Override
	public Bitmap generateThumbnail(int desiredSize) {
		Bitmap out = null;
		try {
			if (desiredSize <= 0) {
				Log.d("FilterDummy1Impl::generateThumbnail: invalid size");
				return out;
			}
			
			out = Bitmap.createBitmap(desiredSize, desiredSize, Bitmap.Config.ARGB_8888);
			
			final float xOrg = desiredSize / 4.0f;
		    final float yOrg = desiredSize / 4.0f;
		    // This is the same formula as in execute with the short side equal to desiredSize;
		    // desiredSize * 3 is computed in int before the float divide.
		    final float distMax = desiredSize * 3 / 4.0f;
		    final float coefA = (BRIGHTNESS_MAX - BRIGHTNESS_MIN) / (distMax * distMax);
			    
			    for (int y = 0; y < desiredSize; ++y) {
				    for (int x = 0; x < desiredSize; ++x) {
						float dx = x - xOrg;
				    	float dy = y - yOrg;
				    	float dist = (float)Math.sqrt(dx * dx + dy * dy);
				    	float ofs = Math.max(0f, distMax - dist);
				    	float brightness = BRIGHTNESS_MIN + coefA * ofs * ofs;
				    	
				    	out.setPixel(x, y, adjustColorBrightness(Color.GRAY, brightness));
				    }
			    }
		} catch (Throwable exception) {
			Log.e("FilterDummy1Impl::generateThumbnail: failed", exception);
			if (out!=null) {
				out.recycle();
				out = null;
			}
		}
		
		return out;
	}
	
	@Override
	public Bitmap generateThumbnail(Bitmap source) {
		return execute(source, null);
	}
	
	// private helpers

	private static ColorMatrixColorFilter createBrightnessCorrectionFilter(float fBrightness) {
		// Builds a 4x5 color matrix with the rule adjustColorBrightness uses; indexes 0, 6 and 12
		// are the RGB diagonal, 4, 9 and 14 their offsets, and 18 keeps alpha at 1. Brightness 0
		// returns null.
		ColorMatrixColorFilter out = null;
		if (fBrightness != 0.f) {
			float cmvals[] = new float[5 * 4];
			final int iA = 18;
			final int iR = 12;
			final int iG = 6;
			final int iB = 0;

			final int iAt = 19;
			final int iRt = 14;
			final int iGt = 9;
			final int iBt = 4;
		    
			for (int idx0 = 0; idx0 < cmvals.length; ++idx0)
				cmvals[idx0] = 0.f;
		    
			// ensure that brihgtness is within [-1..1] range
			float fBright = Math.min(Math.max(-1.f, fBrightness), 1.f);

			if (fBright <= 0.f) {
				float sc = 1.f + fBright;
				cmvals[iR] = cmvals[iG] = cmvals[iB] = sc;
			} else {
				float sc = 1.f - fBright;
				cmvals[iR] = cmvals[iG] = cmvals[iB] = sc;

				float tr = fBright * 255.f;
				cmvals[iRt] = cmvals[iGt] = cmvals[iBt] = tr;
			}

			cmvals[iA] = 1.f;

			out = new ColorMatrixColorFilter(cmvals);
		}
		
		return out;
	}
	
	/**
	 * Brightness is clamped to [-1, 1] and alpha is copied from the input. E.g. b=0.5 maps a
	 * channel of 100 to 100·0.5 + 127.5 = 177.5, rounded to 178; b=−0.75 maps 100 to 25.
	 */
	private static int adjustColorBrightness(int color, float fBrightness) {
		int out = color;
		
		if (fBrightness != 0f) {
			float colorTable[] = new float[3];
			colorTable[0] = Color.red(color);
			colorTable[1] = Color.green(color);
			colorTable[2] = Color.blue(color);
			
			// ensure that brihgtness is within [-1..1] range
			final float fBright = Math.min(Math.max(-1.f, fBrightness), 1.f);

			if (fBright <= 0f) {
				float mul = 1f + fBright;
				for (int idx = 0; idx < colorTable.length; ++idx)
					colorTable[idx] = colorTable[idx] * mul;
			} else {
				float mul = 1f - fBright;
				float add = fBright * 255f;
				for (int idx = 0; idx < colorTable.length; ++idx)
					colorTable[idx] = colorTable[idx] * mul + add;
			}
		
			out = Color.argb(Color.alpha(color), validateColorComponent(colorTable[0]), validateColorComponent(colorTable[1]), validateColorComponent(colorTable[2]));
		}

		return out;
	}
	
	private static int validateColorComponent(float component) {
		// Clamps to 0..255 and rounds, e.g. 300 → 255 and 177.5 → 178.
		return Math.round(Math.min(Math.max(0f, component), 255f));
	}
	
	/**
	 * Built once per instance from BRIGHTNESS_MAX and used only on the small-bitmap path of
	 * execute.
	 */
	private ColorMatrixColorFilter mFilterColor = createBrightnessCorrectionFilter(BRIGHTNESS_MAX);
	
    private static final float BRIGHTNESS_MAX = 0.5f;
    /**
     * Falloff range: +0.5 at the origin down to −0.75 at distMax and beyond.
     */
    private static final float BRIGHTNESS_MIN = -0.75f;
}
