/*
 * One-method contract reporting whether an object is ready.
 */
package com.pelvazo.lyricplayer.android;

public interface ReadyCheck {
	public boolean isReady();
}
