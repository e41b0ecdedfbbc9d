/*
 * Supplies a title string, with a flag that chooses the full title.
 */
package com.pelvazo.lyricplayer.android.fragments;

public interface TitleProvider {
	String getTitle(boolean fullTitle);
}
