/*
 * Click handler that switches the composer to its STYLES tab, whichever view was clicked.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.view.View;

final class StylesTabClickListener implements View.OnClickListener {
	final LyricArtComposer composer;

	StylesTabClickListener(LyricArtComposer composer1) {
		super();
		composer = composer1;
	}

	@Override
	public final void onClick(View view) {
		composer.setCurrentTab(LyricArtComposer.Tab.STYLES);
	}
}
