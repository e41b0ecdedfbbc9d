/*
 * Registered on the search item. onMenuItemActionExpand records, by index, every menu item other
 * than the search item whose isVisible() is true and calls setVisible(false) on it.
 * onMenuItemActionCollapse passes control to restoreHiddenMenuItems, which calls setVisible(true)
 * on the same indices. Both return true.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

final class ActionBarMenuListener implements MenuItem.OnActionExpandListener {
    final ActionBarHelper owner;

    ActionBarMenuListener(ActionBarHelper owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem searchItem) {
        owner.restoreHiddenMenuItems();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem searchItem) {
        Menu menu = owner.menu;
        if (menu != null) {
            int count = menu.size();
            // The array is sized to the current item count. Indices left false are items that were
            // not touched, and the restore skips them.
            owner.hiddenMenuItems = new boolean[count];
            for (int ii = 0; ii < count; ii++) {
                final MenuItem item = menu.getItem(ii);
                if (item != searchItem && item.isVisible()) {
                    owner.hiddenMenuItems[ii] = true;
                    item.setVisible(false);
                }
            }
        }
        return true;
    }
}
