/*
 * Per-tab holder for list position and saved list and scroll state. tab is fixed at construction;
 * the other fields are updated freely.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.os.Parcelable;

import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;

final class ComposerTabState {
	public final LyricArtComposer.Tab tab;
	public int position;

	public Parcelable savedListState;
	public AbsListFragment.ListScrolledState scrollState;

	public StyleAdapter fragment;

	public ComposerTabState(LyricArtComposer.Tab tab, int position) {
		this.tab = tab;
		this.position = position;
	}
}
