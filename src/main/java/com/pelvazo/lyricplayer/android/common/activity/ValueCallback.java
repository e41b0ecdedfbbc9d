/*
 * Receives the new value each time an ObservedValue sees a change.
 */
package com.pelvazo.lyricplayer.android.common.activity;

public interface ValueCallback<T> {
	public void accept(final T newValue);
}
