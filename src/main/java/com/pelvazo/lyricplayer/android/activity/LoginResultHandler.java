package com.pelvazo.lyricplayer.android.activity;

import android.os.Bundle;

/**
 * Receives the result of a login attempt.
 */
public interface LoginResultHandler {
    /**
     * Called when login succeeded.
     * @param extras
     */
    public void onLoginSucceeded(Bundle extras);
    
    /**
     * Called when login attempt failed.
     * @param extras
     */
    public void onLoginFailed(Bundle extras);
}
