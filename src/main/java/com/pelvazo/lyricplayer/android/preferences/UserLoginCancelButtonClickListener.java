/*
 * Closes the login fragment from its cancel button after hiding the soft keyboard. No request is
 * cancelled here, and no result code is sent beyond the one set at creation.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.view.View;

import com.pelvazo.common.AndroidUtils;

final class UserLoginCancelButtonClickListener implements
		View.OnClickListener {
	final UserLoginActivity loginActivity;

	UserLoginCancelButtonClickListener(UserLoginActivity userLoginActivity) {
		this.loginActivity = userLoginActivity;
	}

	@Override
	public final void onClick(View v) {
		AndroidUtils.hideKeyboard(this.loginActivity.getActivity());
		this.loginActivity.removeFromPager();
	}
}
