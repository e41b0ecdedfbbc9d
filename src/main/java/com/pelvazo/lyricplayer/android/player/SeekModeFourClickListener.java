/*
 * Sets the controls fragment's seek mode to 4 on each click, whatever view fired it. It pairs with
 * the listener that sets mode 5.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.View;

final class SeekModeFourClickListener implements View.OnClickListener { // begin
																	// class
																	// SeekModeFourClickListener
	final MusicPlayerControlsFragment fragment;
	SeekModeFourClickListener(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.setSeekMode(4);
	} // end onClick
} // end class SeekModeFourClickListener
