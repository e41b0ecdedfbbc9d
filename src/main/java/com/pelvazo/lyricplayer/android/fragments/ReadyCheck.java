/*
 * Single-method interface reporting whether the implementer is ready.
 */
package com.pelvazo.lyricplayer.android.fragments;

public interface ReadyCheck {

	boolean isReady();
}
