/*
 * Handles the Twitter button of a LoginDialogFragment. It records a login attempt, then opens a
 * LoginSocialDialog set up for Twitter whose result returns to the fragment.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.view.View;

import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;

final class TwitterLoginListener implements android.view.View.OnClickListener {

	final LoginDialogFragment fragment;

	TwitterLoginListener(LoginDialogFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View v) {
		Log.info(" -- login with twitter");
		LoginDialogFragment.getAnalytics(fragment).trackLoginAttempt();
		LoginSocialDialog social = new LoginSocialDialog();
		social.setLoginArguments(SocialProvider.TWITTER.getValue(), null);
		// Request code 1 matches the other login listeners, so results from every login path
		// arrive under the same code.
		fragment.getPager().showForResult(social, fragment, 1);
	}
}
