package com.pelvazo.lyricplayer.android.actionbar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

/**
 * Implemented for fragments supplying menu items to be included in the main
 * activity's menu hierarchy.
 */
public interface MenuCreatingFragment {

    /**
     * Post/update the fragment's menu items.
     */
    void createMenu(Menu menu, MenuInflater inflater);

}
