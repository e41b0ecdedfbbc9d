/*
 * Switches the attachment button by its current state: ADD adds an attachment, and any other state
 * (REMOVE or null) clears the attachments.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.view.View;
import android.widget.ImageButton;

final class PostButtonClickListener implements View.OnClickListener {

	final PostFragment fragment;

	PostButtonClickListener(PostFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public final void onClick(View clickedView) {

		BUTTON state;
		ImageButton button;

		button = (ImageButton) clickedView;
		state = PostFragment.getButtonState(button);
		if (state == BUTTON.ADD) {
			PostFragment.addAttachment(fragment);
		} else {
			fragment.clearAttachments();
		}
	}
}
