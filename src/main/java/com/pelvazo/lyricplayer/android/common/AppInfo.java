package com.pelvazo.lyricplayer.android.common;

/**
 * What the application tells other parts about itself: its versions and update mode, the API and
 * consumer credentials, the user agent, its URI scheme and MIME prefix, and the screen it starts
 * with. LyricPlayerLib implements it.
 */
public interface AppInfo {
    String getSnapshotName();

    String getClientVersion();

    String getConsumerKey();

    String getConsumerSecret();

    String getUpdateMode();

    String getApiKey();

    String getApiSecret();

    String getUserAgent();

    String getUriScheme();

    String getMimePrefix();

    Class<?> getStartActivityClass();
}
