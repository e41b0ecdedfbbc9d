/*
 * Callback for a click on the main layout, taking no arguments.
 */
package com.pelvazo.lyricplayer.android.fragments;

public interface MainLayoutClickListener {
	void onClick();
}
