/*
 * Sends long clicks to onControlLongClicked on the controls fragment. Returning true marks the
 * long click as consumed, so Android fires no normal click after it.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.View;

final class ControlLongClickListener implements View.OnLongClickListener { // begin
																		// class
																		// ControlLongClickListener

	final MusicPlayerControlsFragment fragment;
	ControlLongClickListener(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean onLongClick(View v) {
		fragment.onControlLongClicked();
		return true;
	}
}
