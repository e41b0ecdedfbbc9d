/*
 * Told when a requested drawable is there (null when it could not be loaded).
 */
package com.pelvazo.common.image;

import android.graphics.drawable.Drawable;

public interface DrawableLoadListener {
	void onDrawableLoaded(Drawable drawable);
}
