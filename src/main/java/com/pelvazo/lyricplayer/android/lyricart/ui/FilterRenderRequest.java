/*
 * Mutable holder for one queued filter render, filled by FilterImageRenderer.render and read by
 * FilterRenderTask. Its toString builds the text used in the task's log messages.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

final class FilterRenderRequest {
	public FilterType filterType;
	/**
	 * Nulled by clearView or detach when the view is reassigned or the renderer cancelled;
	 * completion then skips binding.
	 */
	public ImageView view;

	public String imageUri; // file system path if bitmap is available
	public Bitmap bitmap;
	public int size;
	public int defaultImageId;

	public String defaultImageUri;
	/**
	 * Cache key under which the filtered result is stored.
	 */
	public String uri;

	public FilterRenderRequest() {
	}

	@Override
	public final String toString() {
		StringBuilder b = new StringBuilder();

		b.append("filter:");
		b.append(filterType);
		b.append(", iuri{");
		b.append(imageUri);
		b.append("}, hi:");
		// Logs only whether a bitmap is present.
		b.append(null != bitmap);
		b.append(", sz:");
		b.append(size);
		b.append(", defImgId:");
		b.append(defaultImageId);
		b.append(", defImgUri{");
		b.append(defaultImageUri);
		b.append("}, uri{");
		b.append(uri);
		b.append("}");

		return b.toString();
	}
}
