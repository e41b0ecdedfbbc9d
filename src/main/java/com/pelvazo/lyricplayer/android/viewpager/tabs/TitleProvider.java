/*
 * Adapters implement this to supply each page's tab title by position.
 */
package com.pelvazo.lyricplayer.android.viewpager.tabs;

public interface TitleProvider {
    String getTitle(int position);
}
