package com.pelvazo.lyricplayer.android.actionbar;

/**
 * Implemented for fragments which respond to menu item selection.
 */
public interface MenuItemSelectingFragment extends com.actionbarsherlock.ActionBarSherlock.OnOptionsItemSelectedListener {
}
