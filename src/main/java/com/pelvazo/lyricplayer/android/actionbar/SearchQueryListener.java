/*
 * Query text listener given to the search view. Its one callback calls j() on the search menu item
 * and returns false.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import com.actionbarsherlock.a.j;
import com.actionbarsherlock.widget.y;

final class SearchQueryListener implements y {
    private final j menuItem;
    final ActionBarHelper owner;

    SearchQueryListener(ActionBarHelper owner, j menuItem) {
        this.owner = owner;
        this.menuItem = menuItem;
    }

    @Override
    public boolean a() {
        menuItem.j();
        return false;
    }
}
