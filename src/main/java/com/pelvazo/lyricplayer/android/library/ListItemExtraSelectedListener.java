/*
 * Callback for a tap on a list row's extra button, given the view, the row position and an id.
 */
package com.pelvazo.lyricplayer.android.library;

import android.view.View;

public interface ListItemExtraSelectedListener {
	public void onExtraButtonClick(View view, int position, int id);
}
