/*
 * Single callback that receives a chosen path string as its only argument.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

public interface PathCallback
{
	public void onPathChosen(final String path);
}
