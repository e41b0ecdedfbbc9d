package com.pelvazo.common.tabs;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Lets the current tab's child activity supply the host's options menu; the host clears the menu
 * before each append.
 */
public interface TabExtraOptionsMenu {
    /**
     * Append on UI thread
     */
    public void appendMenuItems(Menu menu);
    
    /**
     * Implementer should handle as would on regular Activity 
     */
    public boolean onMenuOptionSelected(MenuItem item);
}
