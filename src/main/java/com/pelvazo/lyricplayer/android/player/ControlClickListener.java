/*
 * Click listener that forwards every click, whichever view fired it, to onControlClicked on the
 * controls fragment.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.View;

final class ControlClickListener implements View.OnClickListener { // begin class
																// ControlClickListener

	final MusicPlayerControlsFragment fragment;
	ControlClickListener(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.onControlClicked();
	}

}
