/*
 * Pairs a debug tools Option with a mutable checked flag that starts out false.
 */
package com.pelvazo.lyricplayer.android.common.activity;

final class OptionItem {

	public final DebugToolsActivity.Option	option;
	public boolean							checked;


	public OptionItem(DebugToolsActivity.Option o) {
		option = o;
	}
}
