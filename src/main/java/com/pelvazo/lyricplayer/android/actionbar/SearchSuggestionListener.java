/*
 * Suggestion listener given to the search view. Both of its callbacks call collapseActionView() on
 * the search menu item it was built with and return false.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import com.actionbarsherlock.view.MenuItem;
import android.widget.SearchView;

final class SearchSuggestionListener implements SearchView.OnSuggestionListener {
    private final MenuItem menuItem;
    final ActionBarHelper owner;

    SearchSuggestionListener(ActionBarHelper owner, MenuItem menuItem) {
        this.owner = owner;
        this.menuItem = menuItem;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        menuItem.collapseActionView();
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        menuItem.collapseActionView();
        return false;
    }
}
