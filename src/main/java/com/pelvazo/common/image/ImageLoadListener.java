/*
 * Told when the picture an ImageRequest asked for is there (null when it could not be loaded).
 */
package com.pelvazo.common.image;

import android.graphics.Bitmap;

public interface ImageLoadListener {
	void onImageLoaded(ImageRequest request, Bitmap bitmap);
}
