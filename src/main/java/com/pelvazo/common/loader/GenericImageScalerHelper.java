/*
 * Computes source and destination rectangles for drawing an image into a window under a given
 * ScaleType: img is the part of the image to draw, wnd is the area it fills. adjustScaleType maps
 * types without a case here, such as MATRIX, to FIT_XY.
 */
package com.pelvazo.common.loader;

import android.graphics.Rect;
import android.widget.ImageView.ScaleType;

public class GenericImageScalerHelper {

	public static final int IMAGE_SIZE_MIN = 4;

	public static void calculateRects(int img_w, int img_h, int wnd_w, int wnd_h,
			ScaleType scaleType, Rect img, Rect wnd, boolean could_pad) {

		img.set(0, 0, img_w, img_h);
		wnd.set(0, 0, wnd_w, wnd_h);

		// If any side is below the 4-pixel minimum, both rects stay full size, as they do for
		// CENTER and FIT_XY.
		if (img_w < IMAGE_SIZE_MIN || img_h < IMAGE_SIZE_MIN || wnd_w < IMAGE_SIZE_MIN
				|| wnd_h < IMAGE_SIZE_MIN) {
			return;
		}

		switch (scaleType) {

		case CENTER:
			break;

		case CENTER_CROP: {
			float sx = wnd_w / (float) img_w;
			float sy = wnd_h / (float) img_h;

			// Example: a 200x100 image into a 100x100 window gives sx 0.5 and sy 1, so the width
			// is cropped to 100 starting at 50, and img becomes 50..150.
			if (sx >= sy) {
				// full width at sx, must shrink height
				float new_img_h = wnd_h / sx;

				float new_top = (img_h - new_img_h) * 0.5f;
				img.top = Math.round(new_top);
				img.bottom = Math.round(new_top + new_img_h);
			} else {
				// full height at sy, must shrink width
				float new_img_w = wnd_w / sy;

				float new_left = (img_w - new_img_w) * 0.5f;
				img.left = Math.round(new_left);
				img.right = Math.round(new_left + new_img_w);
			}
		}
			break;

		case FIT_CENTER:
		case FIT_START:
		case FIT_END:
		case CENTER_INSIDE: {

			float sx = wnd_w / (float) img_w;
			float sy = wnd_h / (float) img_h;

			// Example: a 200x100 image into a 100x100 window gives sx 0.5, so wnd.bottom is 50;
			// FIT_START keeps it at the top, FIT_CENTER and CENTER_INSIDE move it to 25..75, and
			// FIT_END moves it to 50..100.
			if (sx <= sy) {
				// full width at sx, must pad height
				wnd.bottom = Math.round(sx * img_h);
				// Without could_pad, or with an exact fit, the scaled image stays at the window's
				// top-left corner.
				boolean needsTopLeftPadding = could_pad && wnd.bottom != wnd_h
						&& (ScaleType.CENTER_INSIDE == scaleType
						|| ScaleType.FIT_CENTER == scaleType || ScaleType.FIT_END == scaleType);
				if (needsTopLeftPadding) {
					switch (scaleType) {
					default:
					case CENTER_INSIDE:
					case FIT_CENTER:
						wnd.top = (wnd_h - wnd.bottom) / 2;
						wnd.bottom += wnd.top;
						break;

					case FIT_END:
						wnd.top = wnd_h - wnd.bottom;
						wnd.bottom = wnd_h;
						break;
					}
				}
			} else {
				// full height at sy, must pad width
				wnd.right = Math.round(sy * img_w);
				boolean needsTopLeftPadding = could_pad && wnd.right != wnd_w
						&& (ScaleType.CENTER_INSIDE == scaleType
						|| ScaleType.FIT_CENTER == scaleType || ScaleType.FIT_END == scaleType);
				if (needsTopLeftPadding) {
					switch (scaleType) {
					default:
					case CENTER_INSIDE:
					case FIT_CENTER:
						wnd.left = (wnd_w - wnd.right) / 2;
						wnd.right += wnd.left;
						break;

					case FIT_END:
						wnd.left = wnd_w - wnd.right;
						wnd.right = wnd_w;
						break;
					}
				}
			}
		}
			break;

		}
	}

	public static ScaleType adjustScaleType(ScaleType scaleType) {
		switch (scaleType) {
		case CENTER_CROP:
		case FIT_CENTER:
		case FIT_START:
		case FIT_END:
		case CENTER_INSIDE:
		case CENTER:
			return scaleType;

		default:
		case FIT_XY:
			return ScaleType.FIT_XY;
		}
	}
}
