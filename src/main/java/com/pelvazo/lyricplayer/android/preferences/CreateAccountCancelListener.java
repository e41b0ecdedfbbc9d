/*
 * Cancel button handler that closes the account creation fragment without validating or sending
 * anything.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.view.View;

final class CreateAccountCancelListener implements View.OnClickListener {
	final CreateAccountActivity activity;

	CreateAccountCancelListener(
			CreateAccountActivity createAccountActivity) {
		this.activity = createAccountActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.removeFromPager();
	}
}
