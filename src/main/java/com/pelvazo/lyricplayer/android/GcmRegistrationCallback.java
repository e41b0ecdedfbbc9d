/*
 * Credential listener that the application adds to its API client in onCreate. When credentials
 * are required and when they are invalidated, it tells the GCM registration service that the id
 * changed. It always uses the application context.
 */
package com.pelvazo.lyricplayer.android;

import com.pelvazo.common.twapi.CredentialListener;
import com.pelvazo.lyricplayer.android.gcm.GcmRegistrationService;

final class GcmRegistrationCallback implements CredentialListener {
    final LyricPlayerLib lyricPlayer;

    GcmRegistrationCallback(LyricPlayerLib lyricPlayer) {
        this.lyricPlayer = lyricPlayer;
    }

    @Override
    public final void onCredentialsRequired() {
        GcmRegistrationService.notifyUuidChanged(lyricPlayer.getApplicationContext());
    }

    @Override
    public final void onCredentialsInvalidated() {
        GcmRegistrationService.notifyUuidChanged(lyricPlayer.getApplicationContext());
    }
}
