package com.pelvazo.lyricplayer.android.common;

/**
 * Settings of the application build.
 */
public final class AppConfigSettings {
    /**
     * Build number label.
     */
    public static String BUILD_NUMBER = "manual";
}
