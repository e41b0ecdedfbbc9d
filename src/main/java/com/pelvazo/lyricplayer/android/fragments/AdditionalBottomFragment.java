/*
 * Bottom fragment that can be asked whether, and told to, overlay content.
 */
package com.pelvazo.lyricplayer.android.fragments;

public interface AdditionalBottomFragment {

	void onSetAboveContent(boolean value);
	boolean canSetAboveContent();
	
}
