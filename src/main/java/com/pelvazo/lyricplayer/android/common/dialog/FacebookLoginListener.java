/*
 * Handles the Facebook button of a LoginDialogFragment. It records a login attempt in analytics,
 * then opens a LoginSocialDialog set up for Facebook as a child screen whose result returns to the
 * fragment.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.view.View;

import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;

final class FacebookLoginListener implements android.view.View.OnClickListener {

	final LoginDialogFragment fragment;

	FacebookLoginListener(LoginDialogFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View v) {
		Log.info(" -- login with facebook");
		LoginDialogFragment.getAnalytics(fragment).trackLoginAttempt();
		LoginSocialDialog social = new LoginSocialDialog();
		social.setLoginArguments(SocialProvider.FACEBOOK.getValue(), null);
		// Request code 1 is the same in every login listener, so the fragment gets all login
		// results under one code.
		fragment.getPager().showForResult(social, fragment, 1);
	}
}
