/*
 * Callback reporting that a dragged list item was dropped, with its start and end positions.
 */
package com.pelvazo.lyricplayer.android.library;

import android.view.View;

public interface ItemDropListener {
	public void onItemDrop(View view, int start, int end);
}
