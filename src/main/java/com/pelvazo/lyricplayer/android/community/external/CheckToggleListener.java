/*
 * Click listener that flips the fragment's twitterCheckBox, so a tap on the associated view
 * toggles that checkbox.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.view.View;

final class CheckToggleListener implements View.OnClickListener {
	final PostFragment fragment;

	CheckToggleListener(PostFragment outerInst) {
		this.fragment = outerInst;
	}

	@Override
	public final void onClick(View v) {
		fragment.twitterCheckBox.toggle();										
	}
}
