/*
 * Posted to the UI thread after a login result to turn the login button back on. It does nothing
 * if the button has not been looked up yet.
 */
package com.pelvazo.lyricplayer.android.preferences;

final class EnableLoginButtonRunnable implements Runnable {
	final UserLoginActivity loginActivity;
	private final boolean enabled = true;

	EnableLoginButtonRunnable(UserLoginActivity userLoginActivity) {
		this.loginActivity = userLoginActivity;
	}

	@Override
	public final void run() {
		if(this.loginActivity.loginButton != null) {
			this.loginActivity.loginButton.setEnabled(this.enabled);
		}
	}
}
