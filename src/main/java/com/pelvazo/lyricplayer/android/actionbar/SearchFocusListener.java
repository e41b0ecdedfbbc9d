/*
 * When the search view loses focus, calls collapseActionView() on the search item and has the
 * owner show again the menu items hidden while search was open. Gaining focus does nothing.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import android.view.View;

import com.actionbarsherlock.view.MenuItem;

final class SearchFocusListener implements View.OnFocusChangeListener {
    private final MenuItem menuItem;
    final ActionBarHelper owner;

    SearchFocusListener(ActionBarHelper owner, MenuItem menuItem) {
        this.owner = owner;
        this.menuItem = menuItem;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            menuItem.collapseActionView();
            owner.restoreHiddenMenuItems();
        }
    }
}
