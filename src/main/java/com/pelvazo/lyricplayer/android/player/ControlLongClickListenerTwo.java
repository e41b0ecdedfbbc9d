/*
 * Sends long clicks to onSecondControlLongClicked on the controls fragment and returns true, so
 * the long press is consumed and no ordinary click follows.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.View;

final class ControlLongClickListenerTwo implements View.OnLongClickListener { // begin
																			// class
																			// ControlLongClickListenerTwo
	final MusicPlayerControlsFragment fragment;
	ControlLongClickListenerTwo(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean onLongClick(View v) {
		fragment.onSecondControlLongClicked();
		return true;
	}

}
