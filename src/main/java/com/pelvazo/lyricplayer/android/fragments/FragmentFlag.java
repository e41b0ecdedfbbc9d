/*
 * Empty marker interface with no members; it declares no behaviour.
 */
package com.pelvazo.lyricplayer.android.fragments;

public interface FragmentFlag {
	// Marker interface
}
