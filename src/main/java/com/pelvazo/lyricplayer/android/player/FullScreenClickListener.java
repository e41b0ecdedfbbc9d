/*
 * Click listener that calls setLayoutListener on the held full-screen lyric activity each time its
 * view is clicked, ignoring the view.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.View;

final class FullScreenClickListener implements View.OnClickListener { // begin class
																	// FullScreenClickListener

	final AbsLyricFullScreenActivity activity;
	FullScreenClickListener(AbsLyricFullScreenActivity a) {
		this.activity = a;
	}

	@Override
	public void onClick(View arg0) {
		this.activity.setLayoutListener();
	}
}
