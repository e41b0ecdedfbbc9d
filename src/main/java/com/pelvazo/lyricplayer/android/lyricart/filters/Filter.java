/*
 * Contract for an image filter: its type, applying it to a bitmap, and making preview thumbnails
 * at a size or from a bitmap.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Abstract image filter
 */
public interface Filter {
	// public interface members
	
	FilterType getType();
	
	Bitmap execute(Bitmap source, Bundle parameters);
	
	Bitmap generateThumbnail(int desiredSize);
	
	Bitmap generateThumbnail(Bitmap source);
}
