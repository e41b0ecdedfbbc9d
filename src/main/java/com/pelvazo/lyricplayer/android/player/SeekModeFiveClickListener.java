/*
 * Click listener that sets the controls fragment's seek mode to 5 on every click;
 * SeekModeFourClickListener does the same with 4.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.View;

final class SeekModeFiveClickListener implements View.OnClickListener { // begin
																	// class
																	// SeekModeFiveClickListener
	final MusicPlayerControlsFragment fragment;
	SeekModeFiveClickListener(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.setSeekMode(5);
	} // end onClick
} // end class SeekModeFiveClickListener
