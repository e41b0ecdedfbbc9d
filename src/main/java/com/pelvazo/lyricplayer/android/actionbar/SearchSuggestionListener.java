/*
 * Suggestion listener given to the search view. Both of its callbacks call j() on the search menu
 * item it was built with and return false.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import com.actionbarsherlock.a.j;
import com.actionbarsherlock.widget.z;

final class SearchSuggestionListener implements z {
    private final j menuItem;
    final ActionBarHelper owner;

    SearchSuggestionListener(ActionBarHelper owner, j menuItem) {
        this.owner = owner;
        this.menuItem = menuItem;
    }

    @Override
    public boolean a() {
        menuItem.j();
        return false;
    }

    @Override
    public boolean b() {
        menuItem.j();
        return false;
    }
}
