/*
 * Click handler that forwards any click to the composer's performAction.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.view.View;

final class ComposerActionClickListener implements View.OnClickListener {
	final LyricArtComposer composer;

	ComposerActionClickListener(LyricArtComposer composer1) {
		super();
		composer = composer1;
	}

	@Override
	public final void onClick(View view) {
		composer.performAction();
	}
}
