/*
 * Click listener that empties a non-empty comment field and sets the comment button back to the
 * ADD state; with an empty field it does nothing.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.view.View;

import com.pelvazo.lyricplayer.R;

final class ClearTextListener implements View.OnClickListener {
	final PostFragment fragment;

	ClearTextListener(PostFragment outerInst) {
		this.fragment = outerInst;
	}

	@Override
	public final void onClick(View v) {
		if (fragment.commentField.length() > 0) {
			fragment.commentField.setText(R.string.empty_string);
			PostFragment.setButtonState(fragment.commentButton, PostFragment.BUTTON.ADD);
		}
	}
}
