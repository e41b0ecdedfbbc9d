/*
 * Shared constants for the lyric art code: cache folder paths, text defaults and limits, the
 * default image scale, rendered image sizes and the instructions overlay styling.
 */
package com.pelvazo.lyricplayer.android.lyricart;

import android.graphics.Color;
import android.graphics.Rect;

public class Config
{
	public static final String CACHE_FOLDER_ROOT = "lyricart";
	/**
	 * Evaluates to "lyricart/fonts"; each *_NAME constant holds only the last path segment.
	 */
	public static final String CACHE_FOLDER_FONTS = CACHE_FOLDER_ROOT + "/fonts";
	public static final String CACHE_FOLDER_FONTS_NAME = "fonts";
	public static final String CACHE_FOLDER_IMAGES = CACHE_FOLDER_ROOT + "/images";
	public static final String CACHE_FOLDER_IMAGES_NAME = "images";

	// Text
	public static final Font FONT_DEFAULT = Font.BEBAS_NEUE;
	public static final int FONT_SIZE_DEFAULT = 48;
	public static final int FONT_SIZE_MIN = 24;
	public static final int FONT_SIZE_MAX = 200;
	/**
	 * Rect arguments are left, top, right, bottom, so this is 10 horizontally and 5 vertically; it
	 * is one shared mutable instance, so a change to its fields is seen by every reader.
	 */
	public static final Rect TEXT_PADDING = new Rect(10, 5, 10, 5);
	public static final int TEXT_COLOR_DEFAULT = Color.WHITE;

	// Images
	public static final ImageScale.Type IMAGE_SCALE_DEFAULT = ImageScale.Type.FIT_SMART;
	public static final int FIT_SMART_THRESHOLD = 100;

	// Rendered images
	public static final int FONT_IMAGE_SIZE_MIN = 16;
	public static final int RESULT_IMAGE_SIZE = 480;
	public static final float FONT_IMAGE_BASELINE = 0.25f;

	// Instructions overlay
	public static final int INSTRUCTIONS_PADDING_OUTER = 32;
	public static final int INSTRUCTIONS_PADDING_INNER_VERT = 16;
	public static final int INSTRUCTIONS_COLOR_MAIN = Color.WHITE;
	public static final int INSTRUCTIONS_COLOR_TITLE = 0xFF65B8E3;
	public static final int INSTRUCTIONS_COLOR_BACK = 0xFF242424;
}
