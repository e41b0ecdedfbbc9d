/*
 * Identity filter: execute and the bitmap thumbnail both return the source bitmap itself, and the
 * size-based thumbnail is a single black pixel.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.pelvazo.lyricplayer.android.lyricart.filters.Filter;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

/**
 * ASIS filter implementation
 */
class FilterAsIsImpl implements Filter {
	// public interface members
	
	public FilterAsIsImpl() {
	}
	
	// Filter implementation
	
	@Override
	public FilterType getType() {
		return FilterType.ASIS;
	}
	
	@Override
	public Bitmap execute(Bitmap source, Bundle parameters) {
		return source;
	}
	
	@Override
	public Bitmap generateThumbnail(int desiredSize) {
		// create 1-pixel bitmap
		Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// desiredSize is ignored; the same 1x1 black bitmap comes back for any requested size.
		out.eraseColor(Color.BLACK);
		
		return out;
	}
	
	@Override
	public Bitmap generateThumbnail(Bitmap source) {
		return source;
	}
}
