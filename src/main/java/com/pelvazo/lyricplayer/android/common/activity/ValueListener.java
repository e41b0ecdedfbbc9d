/*
 * Notified by ValueHolder.updateValue with the new value after it has changed.
 */
package com.pelvazo.lyricplayer.android.common.activity;

public interface ValueListener<T> {
	public void onValueChanged(final T newValue);
}
