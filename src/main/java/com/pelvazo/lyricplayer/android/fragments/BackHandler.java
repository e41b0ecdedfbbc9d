/*
 * Reports through isBackHandled whether the implementer handles back.
 */
package com.pelvazo.lyricplayer.android.fragments;

public interface BackHandler {

	boolean isBackHandled();
}
