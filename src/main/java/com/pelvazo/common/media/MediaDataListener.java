/*
 * Told when what the player plays (song, status) changed, so a screen can redraw.
 */
package com.pelvazo.common.media;

public interface MediaDataListener {
	void onMediaDataChanged();
}
