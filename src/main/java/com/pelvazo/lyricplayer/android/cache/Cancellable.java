/*
 * Lets a caller cancel a request it started earlier.
 */
package com.pelvazo.lyricplayer.android.cache;

public interface Cancellable {
	public void cancel();
}
