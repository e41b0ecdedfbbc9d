/*
 * String constants used as SharedPreferences keys for the last_fm user name, password and
 * auto-scrobble setting.
 */
package com.pelvazo.common.preferences;

public class PreferenceKeys {
   
    public static final String PREFS_LAST_FM_USER = "last_fm_username";
    public static final String PREFS_LAST_FM_PASS = "last_fm_pass";
    public static final String PREFS_LAST_FM_AUTO_SCROBBLE = "last_fm_scrobble";
}
