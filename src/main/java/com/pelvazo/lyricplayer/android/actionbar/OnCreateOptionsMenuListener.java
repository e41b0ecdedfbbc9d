package com.pelvazo.lyricplayer.android.actionbar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

/**
 * Implemented by screens that add items to the action bar menu of MainTabbedActivity.
 */
public interface OnCreateOptionsMenuListener {
	void onCreateOptionsMenu(Menu menu, MenuInflater inflater);
}
