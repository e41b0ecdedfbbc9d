/*
 * Visibility states tracked by FragmentStateVisibilityManager, starting at NOT_INITIALIZED.
 */
package com.pelvazo.lyricplayer.android.fragments;

enum VisibleState {
	NOT_INITIALIZED, SHOWN, HIDDEN
}
