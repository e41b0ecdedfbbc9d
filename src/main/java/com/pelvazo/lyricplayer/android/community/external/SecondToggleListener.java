/*
 * Click listener that flips the fragment's tumblrCheckBox, the counterpart of CheckToggleListener
 * for the other checkbox.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.view.View;

final class SecondToggleListener implements View.OnClickListener {
	final PostFragment fragment;

	SecondToggleListener(PostFragment outerInst) {
		this.fragment = outerInst;
	}

	@Override
	public final void onClick(View v) {
		fragment.tumblrCheckBox.toggle();										
	}
}
