/*
 * Routes each click on its view to onThirdControlClicked of the controls fragment; the clicked
 * view itself is not examined.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.View;

final class ControlClickListenerThree implements View.OnClickListener { // begin
																	// class
																	// ControlClickListenerThree

	final MusicPlayerControlsFragment fragment;
	ControlClickListenerThree(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.onThirdControlClicked();
	}
}
