package com.pelvazo.lyricplayer.android.activity;

/**
 * Implemented by fragments to indicate visibility of side navigator when they are active.
 */
public interface SideNavigatorVisibility {
	/**
	 * True if side navigator should be available. 
	 */
	boolean isSideNavigatorVisible();
}
