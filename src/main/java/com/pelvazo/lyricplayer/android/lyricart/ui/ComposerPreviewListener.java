/*
 * Connects the style picker to the composer. bindFont and bindFilter load icon previews into
 * views; the change callbacks push the project's style values onto the preview view or trigger a
 * full refreshPreview.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Color;
import android.widget.ImageView;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.lyricart.Font;
import com.pelvazo.lyricplayer.android.lyricart.filters.FilterType;

final class ComposerPreviewListener implements StyleListener {
	final LyricArtComposer composer;

	ComposerPreviewListener(LyricArtComposer composer1) {
		super();
		composer = composer1;
	}

	@Override
	public final boolean bindFont(Font font, ImageView iconView) {
		return composer.fontImageLoader.load("file://"
				+ composer.imageRenderer.renderFontSample(font,
						composer.fontImageLoader.getSize(), "Ag", Color.WHITE),
				iconView) != null;
	}

	@Override
	public final boolean bindFilter(FilterType filter, ImageView iconView) {
		// The composer's image is passed only when it is neither loading nor missing. Otherwise a
		// null bitmap makes the renderer fall back to the given drawable resource. It returns true
		// only on a cache hit.
		return composer.filterRenderer.render(filter, iconView,
				composer.project.getImagePath(),
				((!composer.isImageLoading()) && (!composer.isImageMissing())
						? composer.imageRenderer.getImage() : null),
				composer.thumbnailSize, R.drawable.jhlabs_image) != null;
	}

	@Override
	public final void onReset() {
		composer.refreshPreview();
	}

	@Override
	public final void onOffsetChanged() {
		composer.getPreviewView().setImageBrightness(
				composer.project.getStyle().getBrightness());
	}

	@Override
	public final void onSizeChanged() {
		composer.getPreviewView().setTextSize(
				composer.project.getStyle().getTextSize());
	}

	@Override
	public final void onColorChanged() {
		int color = composer.project.getStyle().getTextColor();

		// select runs first so the highlight and shadow colours read next belong to this text
		// colour.
		ColorInfo.select(color);

		composer.getPreviewView().setTextColors(
				color, ColorInfo.getHighlightColor(), ColorInfo.getShadowColor());
	}

	@Override
	public final void onFilterChanged() {
		Log
				.debug("LyricArtComposer::updateTabStyles::onFilterChanged: set filter="
						+ composer.project.getFilter().getType());

		composer.refreshPreview();
	}
}
