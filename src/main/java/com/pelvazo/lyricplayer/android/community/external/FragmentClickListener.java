/*
 * Click handler that toggles the fragment's facebookCheckBox, whichever view was clicked.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.view.View;

final class FragmentClickListener implements View.OnClickListener {

	final PostFragment fragment;

	FragmentClickListener(PostFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public final void onClick(View clickedView) {

		fragment.facebookCheckBox.toggle();
	}

}
