/*
 * Starts a login when the login button is pressed, after checking that both fields contain text.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.app.ProgressDialog;
import android.view.View;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.R;

final class UserLoginClickListener implements View.OnClickListener {
	final UserLoginActivity loginActivity;

	UserLoginClickListener(UserLoginActivity userLoginActivity) {
		this.loginActivity = userLoginActivity;
	}

	@Override
	public final void onClick(View loginButton) {
		String email             = this.loginActivity.emailField.getEditableText().toString();
		String password          = this.loginActivity.passwordField.getEditableText().toString();

		// If either field is empty, an error dialog is shown, the button stays enabled and nothing
		// is sent.
		if(!StringUtils.isNotEmpty(email) || !StringUtils.isNotEmpty(password)) {
			this.loginActivity.showErrorDialog(R.string.login_no_credentials);
		} else {
			// Disabled against repeated taps; a login result, a cancel or onResume turns it back
			// on.
			loginButton.setEnabled(false);
			AndroidUtils.hideKeyboard(loginActivity.getActivity());
			// The progress dialog can be cancelled with the back action but not by touching
			// outside it, and a cancel goes through the activity's cancelListener.
			this.loginActivity.progressDialog = ProgressDialog.show(this.loginActivity.getActivity(), null, this.loginActivity.getString(R.string.logging_in), true, true, this.loginActivity.cancelListener);
			this.loginActivity.progressDialog.setCanceledOnTouchOutside(false);
			UserLoginActivity.performLogin(this.loginActivity);
		}
	}
}
