/*
 * Click listener that forwards every click to the fragment's onPostClicked, whichever view was
 * clicked.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.view.View;

final class PostButtonClickListener2 implements View.OnClickListener {
	final PostFragment fragment;

	PostButtonClickListener2(PostFragment outerInst) {
		this.fragment = outerInst;
	}

	@Override
	public final void onClick(View v) {
		fragment.onPostClicked();
	}	
}
