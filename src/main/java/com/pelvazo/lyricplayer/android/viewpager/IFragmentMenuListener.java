/*
 * Lets a fragment supply popup menu items and handle a selection by item id.
 */
package com.pelvazo.lyricplayer.android.viewpager;

import com.pelvazo.common.PopupMenuItem;

import java.util.ArrayList;

public interface IFragmentMenuListener {
    ArrayList<PopupMenuItem> createMenuItems();
    boolean onMenuItemSelected(long itemId);
}
