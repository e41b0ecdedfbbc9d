/*
 * Registered on the search item. a() records, by index, every menu item whose f() is true and
 * calls d(false) on it. b() passes control to restoreHiddenMenuItems, which calls d(true) on the
 * same indices. Both return true.
 */
package com.pelvazo.lyricplayer.android.actionbar;

import com.actionbarsherlock.a.f;
import com.actionbarsherlock.a.j;
import com.actionbarsherlock.a.k;

final class ActionBarMenuListener implements k {
    final ActionBarHelper owner;

    ActionBarMenuListener(ActionBarHelper owner) {
        this.owner = owner;
    }

    @Override
    public boolean b() {
        owner.restoreHiddenMenuItems();
        return true;
    }

    @Override
    public boolean a() {
        f menu = owner.menu;
        if (menu != null) {
            int count = menu.d();
            // The array is sized to the current item count. Indices left false are items that were
            // not touched, and the restore skips them.
            owner.hiddenMenuItems = new boolean[count];
            for (int ii = 0; ii < count; ii++) {
                final j item = menu.c(ii);
                if (item.f()) {
                    owner.hiddenMenuItems[ii] = true;
                    item.d(false);
                }
            }
        }
        return true;
    }
}
