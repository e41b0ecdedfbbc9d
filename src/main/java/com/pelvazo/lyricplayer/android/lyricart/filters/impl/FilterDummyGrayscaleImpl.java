/*
 * Desaturates a bitmap by drawing it onto a new ARGB_8888 bitmap through a zero-saturation
 * color-matrix paint. Its size-based thumbnail is a white-to-black vertical gradient. Invalid
 * input or any failure makes execute return the source unchanged and the size-based thumbnail
 * return null. The bitmap thumbnail is execute applied to the source.
 */
package com.pelvazo.lyricplayer.android.lyricart.filters.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.lyricart.filters.Filter;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

/**
 * GRAYSCALE filter implementation
 */
class FilterDummyGrayscaleImpl implements Filter {
	// public interface members
	
	public FilterDummyGrayscaleImpl() {
	}
	
	// Filter implementation
	
	@Override
	public FilterType getType() {
		return FilterType.GRAYSCALE;
	}
	
	@Override
	public Bitmap execute(Bitmap source, Bundle parameters) {
		Bitmap out = null;
		try {
			Point sz = new Point();
			if (!FilterImplUtils.validateBitmap(source, sz)) {
				Log.d("FilterDummyGrayscaleImpl::execute: invalid source");
				return source;
			}
			
			// The output has the source's dimensions but is always ARGB_8888, whatever the
			// source's config.
			out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			
			Rect rect = new Rect(0, 0, sz.x, sz.y);
			Paint paint = new Paint();
			ColorMatrix colorMatrix = new ColorMatrix();
			// Saturation 0 reduces each pixel to gray while leaving alpha as it was.
			colorMatrix.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			
			Canvas canvas = new Canvas(out);
			canvas.drawBitmap(source, rect, rect, paint);
		} catch (Throwable exception) {
			Log.e("FilterDummyGrayscaleImpl::execute: failed", exception);
			// Recycling frees the half-drawn bitmap's pixels before falling back to the source.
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
				Log.d("FilterDummyGrayscaleImpl::generateThumbnail: invalid size");
				return out;
			}
			
			out = Bitmap.createBitmap(desiredSize, desiredSize, Bitmap.Config.ARGB_8888);
			
			Rect rect = new Rect(0, 0, desiredSize, desiredSize);
			Paint paint = new Paint();
			// The gradient runs from white at the top to black at the bottom over exactly
			// desiredSize pixels, so REPEAT never shows inside the rect.
			Shader shader = new LinearGradient(0, 0, 0, desiredSize, Color.WHITE, Color.BLACK, Shader.TileMode.REPEAT);
			paint.setShader(shader);
			
			Canvas canvas = new Canvas(out);
			canvas.drawRect(rect, paint);
		} catch (Throwable exception) {
			Log.e("FilterDummyGrayscaleImpl::generateThumbnail: failed", exception);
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
}
