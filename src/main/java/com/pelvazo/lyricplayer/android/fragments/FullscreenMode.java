package com.pelvazo.lyricplayer.android.fragments;

/**
 * Implemented by fragments that may request fullscreen layout.
 */
public interface FullscreenMode {

	/**
	 * @return True, if the fragment would like to set up the whole screen
	 */
	boolean isFullscreenModeRequestedByFragment();
}
