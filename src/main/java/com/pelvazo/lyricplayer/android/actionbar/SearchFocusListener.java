/*
 * When the search view loses focus, calls j() on the search item and has the owner show again the
 * menu items hidden while search was open. Gaining focus does nothing.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import android.view.View;

import com.actionbarsherlock.a.j;

final class SearchFocusListener implements View.OnFocusChangeListener {
    private final j menuItem;
    final ActionBarHelper owner;

    SearchFocusListener(ActionBarHelper owner, j menuItem) {
        this.owner = owner;
        this.menuItem = menuItem;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            menuItem.j();
            owner.restoreHiddenMenuItems();
        }
    }
}
