package com.pelvazo.lyricplayer.android.actionbar;

import com.actionbarsherlock.view.Menu;

/**
 * Implemented by screens that update their action bar menu items before the menu is shown.
 */
public interface OnPrepareOptionsMenuListener {
	void onPrepareOptionsMenu(Menu menu);
}
