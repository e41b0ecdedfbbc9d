package com.pelvazo.lyricplayer.android.actionbar;

import com.actionbarsherlock.view.MenuItem;

/**
 * Implemented by screens that handle a selected action bar menu item; true when handled.
 */
public interface OnOptionsItemSelectedListener {
	boolean onOptionsItemSelected(MenuItem item);
}
