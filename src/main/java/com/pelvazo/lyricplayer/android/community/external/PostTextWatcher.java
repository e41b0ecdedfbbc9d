/*
 * Keeps the PostFragment comment counter and comment button in step with the comment field. After
 * each edit it shows the characters left and shows or hides the button. It then passes the edited
 * text to PostFragment.updateCommentState.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class PostTextWatcher implements TextWatcher {

	final PostFragment fragment;

	PostTextWatcher(PostFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {

		int fullLength = fragment.commentField.length();
		// For example, a maximum of 140 and 25 typed gives 115. The count goes negative once the
		// text exceeds the maximum.
		int charactersLeft = fragment.maxCommentLength - fullLength;
		this.fragment.characterCount.setText(String.valueOf(charactersLeft));

		// the button is shown only if the commentField holds at least 1 character
		fragment.commentButton.setVisibility(fullLength > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void afterTextChanged(Editable s) {

		PostFragment.updateCommentState(s, fragment.commentButton);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

		// do nothing
	}

}
