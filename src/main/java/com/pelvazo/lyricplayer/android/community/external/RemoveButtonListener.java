/*
 * Click listener that clears the search text and the selected song, but only when the tapped
 * button is in the REMOVE state; in any other state the click does nothing.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.view.View;
import android.widget.ImageButton;

final class RemoveButtonListener implements View.OnClickListener {
	final PostFragment fragment;

	RemoveButtonListener(PostFragment outerInst) {
		this.fragment = outerInst;
	}

	@Override
	public final void onClick(View v) {
		if (PostFragment.getButtonState((ImageButton)v) == PostFragment.BUTTON.REMOVE) {
			fragment.searchField.setText(null);
			fragment.changeSong(null);										
		}
	}
}
