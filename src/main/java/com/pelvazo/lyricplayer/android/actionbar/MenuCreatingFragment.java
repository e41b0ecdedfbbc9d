package com.pelvazo.lyricplayer.android.actionbar;

import com.actionbarsherlock.a.f;
import com.actionbarsherlock.a.g;

/**
 * Implemented for fragments supplying menu items to be included in the main
 * activity's menu hierarchy.
 */
public interface MenuCreatingFragment {

    /**
     * Post/update the fragment's menu items.
     */
    void createMenu(f menu, g inflater);

}
