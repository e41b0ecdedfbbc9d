package com.pelvazo.lyricplayer.android.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelvazo.common.AndroidUtils;

/**
 * Reads data-usage settings from the private "PelvaZoPrefsFile" store.
 */
public class DataManager {
	/**
	 * Whether extra song data may be loaded.
	 * @return true on wifi, otherwise the user's song data preference
	 */
	public static final boolean songDataEnabled(Context ctx) {
        /* If we are using wifi, don't check anything */
        if (AndroidUtils.isWifiActive(ctx)) {
        	// Wifi overrides the setting, so song data stays on even if the user switched it off.
        	return true;
        } else {
        	SharedPreferences prefs = ctx.getSharedPreferences(
                    "PelvaZoPrefsFile", Activity.MODE_PRIVATE);       		
        	return prefs.getBoolean("song_data_enabled", true);

        }
	}
	
	

    /**
     * Warnings never show on wifi; elsewhere they are off until the user enables them.
     */
    public static final boolean shouldShowDataWarning(Context ctx) {
        /* If we are using wifi, don't check anything */
        if (AndroidUtils.isWifiActive(ctx)) {
        	return false;
        } else {
        	SharedPreferences prefs = ctx.getSharedPreferences(
                    "PelvaZoPrefsFile", Activity.MODE_PRIVATE);
        	return prefs.getBoolean("enable_data_warnings", false);
        }
    }

    /**
     * Same preference as songDataEnabled but ignores wifi, giving the user's raw choice.
     */
    public static final boolean prefsAllowExtraData(Context ctx) {
    	SharedPreferences prefs = ctx.getSharedPreferences(
                "PelvaZoPrefsFile", Activity.MODE_PRIVATE);
    	return prefs.getBoolean("song_data_enabled", true);
    }

}
