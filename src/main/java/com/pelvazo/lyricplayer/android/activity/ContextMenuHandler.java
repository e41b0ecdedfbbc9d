/*
 * Shows a TwMenuHandler's items as a standard Android context menu for a view.
 * showContextMenuForView records the source and view, registers the view and opens the menu. The
 * activity then forwards its create, item-selected and closed callbacks here: this class fills the
 * menu from the source, passes clicks back by id, and finally unregisters the view and clears both
 * fields.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvazo.common.Log;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.TwMenuHandler;

public class ContextMenuHandler {

    private Activity mActivity;

    private TwMenuHandler mContextMenuSource = null;
    private View mContextMenuView = null;

    public ContextMenuHandler(Activity activity) {
        mActivity = activity;
    }

    public void showContextMenuForView(TwMenuHandler source, View view) {
        // Any open menu is closed before the new source and view are recorded and the new menu
        // opened.
        mActivity.closeContextMenu();
        mActivity.registerForContextMenu(view);

        mContextMenuSource = source;
        mContextMenuView = view;

        mActivity.openContextMenu(view);
    }

    public void onCreateContextMenu(ContextMenu menu) {
        Log.d("MainFragmentActivity::onCreateContextMenu: ");
        if (mContextMenuSource != null) {
            for (PopupMenuItem curItem: mContextMenuSource.getTwMenuItems()) {
                // Items without literal text are added with their string resource id instead.
                if (curItem.getText() == null) {
                    menu.add(Menu.NONE, curItem.getId(), Menu.NONE, curItem.getTextId());
                } else {
                    menu.add(Menu.NONE, curItem.getId(), Menu.NONE, curItem.getText());
                }
            }
        }
    }

    public void onContextItemSelected(MenuItem item) {
        Log.d("MainFragmentActivity::onContextItemSelected: id="+item.getItemId());
        if (mContextMenuSource != null) {
            mContextMenuSource.onTwMenuItemClicked(item.getItemId());
        }
    }

    public void onContextMenuClosed(Menu menu) {
        Log.d("MainFragmentActivity::onContextMenuClosed: ");
        // Unregistering stops a later long press on the view from opening a context menu with no
        // source; both fields are then cleared.
        if (mContextMenuView != null) {
            mActivity.unregisterForContextMenu(mContextMenuView);
        }
        mContextMenuSource = null;
        mContextMenuView = null;
    }

}
