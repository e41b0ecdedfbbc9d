/*
 * Validates the sign-up form before creating an account and shows the first rule that fails as an
 * error dialog.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.view.View;

import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.R;

final class CreateAccountSubmitListener implements View.OnClickListener {
	final CreateAccountActivity activity;

	CreateAccountSubmitListener(
			CreateAccountActivity createAccountActivity) {
		this.activity = createAccountActivity;
	}

	@Override
	public final void onClick(View v) {
		// Checks run in this order: both fields filled, then email format, then password length.
		// For example, a valid email with the five-character password "abcde" fails only the last
		// check.
		if(CreateAccountActivity.isInvalid(this.activity.mEmail, 1) || CreateAccountActivity.isInvalid(this.activity.mPass, 1)) {
			this.activity.showErrorDialog(R.string.create_account_required_fields);
		} else if(!StringUtils.isValidEmail(this.activity.mEmail.getText().toString())) {
			this.activity.showErrorDialog(R.string.create_account_invalid_email);
		} else if(this.activity.mPass.getText().toString().length() < 6) {
			this.activity.showErrorDialog(R.string.create_account_password_short);
		} else {
			this.activity.startNewAddEditUserTask();
		}
	}
}
