/*
 * Told when a requested bitmap is there (null when it could not be loaded).
 */
package com.pelvazo.common.image;

import android.graphics.Bitmap;

public interface BitmapLoadListener {
	void onBitmapLoaded(Bitmap bitmap);
}
