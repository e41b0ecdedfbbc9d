/*
 * Divider settings read by SectionedAdapter.getView: the default constructor disables dividers;
 * the byte constructor, ignoring its argument, enables them with a last-row bottom divider and no
 * first-row top one.
 */
package com.pelvazo.lyricplayer.android.adapters;

public final class DividerConfig {
	
	boolean dividersEnabled = false;
	boolean topDividerFirst = true;
	boolean bottomDividerLast = false;
	private boolean boldDivider = false;

	public DividerConfig() {
		dividersEnabled = false;
		topDividerFirst = true;
		bottomDividerLast = false;
	}

	public DividerConfig(byte dummy) {
		dividersEnabled = true;
		topDividerFirst = false;
		bottomDividerLast = true;
	}

	public final boolean getBoldDivider() {
		return boldDivider;
	}
	
}
