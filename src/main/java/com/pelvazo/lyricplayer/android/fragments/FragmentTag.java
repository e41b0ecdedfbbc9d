/*
 * Empty marker interface; it has no members to implement.
 */
package com.pelvazo.lyricplayer.android.fragments;

public interface FragmentTag {
	// Marker interface
}
