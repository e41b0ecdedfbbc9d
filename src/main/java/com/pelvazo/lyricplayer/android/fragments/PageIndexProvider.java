/*
 * Reports the implementer's page index as an int.
 */
package com.pelvazo.lyricplayer.android.fragments;

public interface PageIndexProvider {
	int getPageIndex();
}
