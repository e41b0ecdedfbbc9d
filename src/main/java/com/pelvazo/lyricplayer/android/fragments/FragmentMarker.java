/*
 * Empty marker interface; implementing it adds no methods or behaviour.
 */
package com.pelvazo.lyricplayer.android.fragments;

public interface FragmentMarker {
	// Marker interface
}
