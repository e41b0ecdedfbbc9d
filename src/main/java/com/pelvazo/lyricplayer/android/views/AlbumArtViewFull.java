/*
 * After the normal measure pass, sets an image matrix that scales the drawable uniformly so its
 * intrinsic width fills the measured width; the height scales by the same factor and may overflow
 * or fall short.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

public class AlbumArtViewFull extends AlbumArtView {

	public AlbumArtViewFull(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlbumArtViewFull(Context context) {
		this(context, null);
	}	
	
	public AlbumArtViewFull(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		final float h = getMeasuredHeight();
		final float w = getMeasuredWidth();
		
		// scale the image so that its width fills the view

		if (h > 0 && w > 0 && getDrawable() != null) {				
			int dwidth = getDrawable().getIntrinsicWidth();

			Matrix matrix = new Matrix();
			// Example: a 480-pixel-wide view and a 320-pixel-wide drawable give scale 1.5, so a
			// 320×200 image draws as 480×300.
			float scale = w/dwidth;
			matrix.postScale(scale, scale);
			setImageMatrix(matrix);
		}
	}
}
