/*
 * Runs when the login progress dialog is cancelled. It marks the attempt cancelled, so
 * onLoginResult later undoes it, and re-enables the login button so the user can try again.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.DialogInterface;

/**
 * Cancel listener that gets called whenever someone cancels a login
 */
final class UserLoginCancelListener implements DialogInterface.OnCancelListener {
    final UserLoginActivity loginActivity;

    UserLoginCancelListener(UserLoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.loginActivity.cancelled = true;
        if(this.loginActivity.loginButton != null) {
            this.loginActivity.loginButton.setEnabled(true);
        }
    }
}
