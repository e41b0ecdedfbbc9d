/*
 * Drawer controls that a host exposes; SlidingDrawerFragment implements both methods.
 */
package com.pelvazo.lyricplayer.android.fragments;

public interface SlidingDrawerHost {
	void setInteractive(boolean interactive);

	boolean isLandscape();
}
