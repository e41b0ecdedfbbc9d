/*
 * Holds the provider and anchor view of one context menu from show until close. The activity must
 * forward its menu callbacks to the create, select and close methods here. Creation fills items
 * from the provider, selection passes ids back to it, and closing unregisters the anchor and
 * forgets both.
 */
package com.pelvazo.lyricplayer.android.activity;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.pelvazo.common.Log;
import com.pelvazo.common.ContextMenuItem;
import com.pelvazo.common.ContextMenuProvider;

/**
 * Opens a context menu for a view and forwards its items and selections to a provider.
 */
public final class ContextMenuHelper {
    private ContextMenuProvider provider = null;
    private View anchorView = null;
    private Activity activity;

    public ContextMenuHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(ContextMenuProvider provider, View anchorView) {
        activity.closeContextMenu();
        activity.registerForContextMenu(anchorView);
        this.provider = provider;
        this.anchorView = anchorView;
        // The fields are set before the menu opens, so onCreateContextMenu can find the provider.
        activity.openContextMenu(anchorView);
    }

    public void onCreateContextMenu(ContextMenu menu) {
        Log.debug("MainFragmentActivity::onCreateContextMenu: ");
        // With no provider, for example after the menu has closed, no items are added and
        // selections are ignored.
        if (provider != null) {
            for (ContextMenuItem item : provider.getContextMenuItems()) {
                // Items without a title text use their title resource.
                if (item.getTitle() == null) {
                    menu.add(0, item.getId(), 0, item.getTitleRes());
                } else {
                    menu.add(0, item.getId(), 0, item.getTitle());
                }
            }
        }
    }

    public void onContextItemSelected(MenuItem item) {
        Log.debug("MainFragmentActivity::onContextItemSelected: id=" + item.getItemId());
        if (provider != null) {
            provider.onContextItemSelected(item.getItemId());
        }
    }

    public void onContextMenuClosed() {
        Log.debug("MainFragmentActivity::onContextMenuClosed: ");
        if (anchorView != null) {
            activity.unregisterForContextMenu(anchorView);
        }
        // Clearing both fields makes any callback arriving after close do nothing.
        provider = null;
        anchorView = null;
    }
}
