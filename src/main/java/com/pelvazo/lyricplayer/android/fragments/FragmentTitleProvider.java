package com.pelvazo.lyricplayer.android.fragments;

/**
 * Supplies a title; callers may ask for a longer one in fullscreen.
 */
public interface FragmentTitleProvider {
	
	/**
	 * Get the title of the current fragment.
	 * 
	 * @param isFullscreen
	 *            is in fullscreen mode and more space is available
	 * 
	 * @return title
	 */
	String getFragmentTitle(boolean isFullscreen);

}
