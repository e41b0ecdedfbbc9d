/*
 * Click handler that passes the composer to LyricArtComposer.access$4000 on any click.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.view.View;

final class ComposerUpdateClickListener implements View.OnClickListener {
	final LyricArtComposer composer;

	ComposerUpdateClickListener(LyricArtComposer composer1) {
		super();
		composer = composer1;
	}

	@Override
	public final void onClick(View view) {
		LyricArtComposer.access$4000(composer);
	}
}
