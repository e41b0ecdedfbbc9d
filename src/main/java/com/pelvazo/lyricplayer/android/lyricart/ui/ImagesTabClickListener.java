/*
 * Click handler that switches the composer to its IMAGES tab, whichever view was clicked.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.view.View;

final class ImagesTabClickListener implements View.OnClickListener {
	final LyricArtComposer composer;

	ImagesTabClickListener(LyricArtComposer composer1) {
		super();
		composer = composer1;
	}

	@Override
	public final void onClick(View view) {
		composer.setCurrentTab(LyricArtComposer.Tab.IMAGES);
	}
}
