package com.pelvazo.lyricplayer.android.actionbar;

import com.actionbarsherlock.view.Menu;

/**
 * Implemented for fragments supplying menu items to be included in the main
 * activity's menu hierarchy.
 */
public interface MenuPreparingFragment {

    /**
     * Re-prepare the fragment's menu items.
     */
    void prepareMenu(Menu menu);

}
