/*
 * Forwards every click on its view to onSecondControlClicked of the held controls fragment,
 * ignoring which view fired.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.View;

final class ControlClickListenerTwo implements View.OnClickListener{	// begin class ControlClickListenerTwo
	final MusicPlayerControlsFragment fragment;
	ControlClickListenerTwo(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.onSecondControlClicked();
	}

}
