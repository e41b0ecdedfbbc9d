/*
 * Query text listener given to the search view. Its one callback calls collapseActionView() on the
 * search menu item and returns false.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import com.actionbarsherlock.view.MenuItem;
import android.widget.SearchView;

final class SearchQueryListener implements SearchView.OnQueryTextListener {
    private final MenuItem menuItem;
    final ActionBarHelper owner;

    SearchQueryListener(ActionBarHelper owner, MenuItem menuItem) {
        this.owner = owner;
        this.menuItem = menuItem;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        menuItem.collapseActionView();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
