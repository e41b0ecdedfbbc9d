/*
 * Base type for state payloads; its empty toString makes a plain instance print as nothing inside
 * PlayerState's brackets.
 */
package com.pelvazo.lyricplayer.android.common;

/**
 * Serves as a container for payload data passed in state changed notifications
 */
public class StateData implements Cloneable {

	@Override
	public String toString() {
		return "";
	}
}
