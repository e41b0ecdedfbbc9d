/*
 * Callback pair: onSaved receives a path and an edited flag, and onReset takes no arguments.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

public interface ComposerCallback
{
	public void onSaved(final String path, final boolean edited);

	public void onReset();
}
