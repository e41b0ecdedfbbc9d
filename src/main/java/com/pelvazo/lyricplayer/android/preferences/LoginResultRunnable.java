/*
 * Completion callback given to the API client's login call; running it hands control to
 * UserLoginActivity.onLoginResult.
 */
package com.pelvazo.lyricplayer.android.preferences;

final class LoginResultRunnable implements Runnable {
	final UserLoginActivity loginActivity;

	LoginResultRunnable(UserLoginActivity userLoginActivity) {
		this.loginActivity = userLoginActivity;
	}

	@Override
	public final void run() {
		UserLoginActivity.onLoginResult(this.loginActivity);
	}
}
