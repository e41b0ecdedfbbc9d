/*
 * Lets a tab's child activity add options menu items and handle the selected item.
 */
package com.pelvazo.lyricplayer.android.tabs;

import android.view.Menu;
import android.view.MenuItem;

public interface TabExtraOptionsMenu {
	public abstract void appendMenuItems(Menu menu);

	public abstract boolean onMenuOptionSelected(MenuItem item);

}
