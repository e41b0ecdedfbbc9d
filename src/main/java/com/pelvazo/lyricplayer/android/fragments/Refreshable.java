/*
 * Single-method interface for objects that can be asked to refresh.
 */
package com.pelvazo.lyricplayer.android.fragments;

public interface Refreshable {
	void refresh();
}
