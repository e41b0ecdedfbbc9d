/*
 * Supplies a device identifier and adjusts the locale. The id comes from TelephonyManager when it
 * gives one, otherwise from a UUID kept in the PelvaZoPrefsFile preferences and created on first
 * need; resetHebrewLocaleForModu switches a Hebrew default locale to English for modu builds.
 */
package com.pelvazo.lyricplayer.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.pelvazo.common.Log;

import java.util.Locale;
import java.util.UUID;

/**
 * Utilities for dealing with APIs that are vendor specific. The default 
 * Android implementation is provided.
 * 
 */
public class CustomAndroidUtils
{
    /**
     * Return the device id from Android API or random shared prefs
     */
    public static String getDeviceIdFromSystemOrSettings(Context context)
    {
        //try to retrieve meid (mobile equipment ID) or IMEI
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        String mdeviceId = null;
        if (mTelephonyMgr != null)
            mdeviceId = mTelephonyMgr.getDeviceId();

        // Covers both a missing telephony service and a device that reports no id.
        if (mdeviceId == null)
            mdeviceId = getDeviceIdFromSettings(context);

        return mdeviceId;
    }
    
	public static String getDeviceIdFromSettings(Context context)
    {
    	Log.v("Pelvazo", "Could not get deviceId, trying to get from preferences");
    	SharedPreferences settings = context.getSharedPreferences("PelvaZoPrefsFile", 0);
   	 
    	// Once saved, the same UUID is returned on every later call, so the id stays stable across
    	// launches until the app's preferences are cleared.
    	String did = settings.getString("gen_device_id", null);
    	if (did == null)
    	{
    		Log.v("Pelvazo", "Could not get deviceId from preferences, generating a new one and saving to preferences");
    		UUID uuid =  UUID.randomUUID();
    		did = uuid.toString();
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putString("gen_device_id", did);
    		// commit writes synchronously, so the new id is stored before it is returned.
    		editor.commit(); 
    	}
    	
        return did;       
    }
    
    public static void resetHebrewLocaleForModu(Context context) {
    	Log.d("Pelvazo", "Build for modu: " + AbsAppConfigSettings.getInstance().isBuildForModu());
    	if (AbsAppConfigSettings.getInstance().isBuildForModu()) {
    		Log.d("Pelvazo","Default locale: " + Locale.getDefault());
    		// Only the language code is compared, so any Hebrew region variant matches; both the
    		// JVM default locale and the context's resource configuration are then set to English.
    		if ("iw".equals(Locale.getDefault().getLanguage())) {
    			Log.d("Pelvazo","Default locale is Hebrew, set it to English.");
    			Locale.setDefault(Locale.ENGLISH);
    			Configuration sysConfig = new Configuration();
    			sysConfig.locale = Locale.ENGLISH;
    			context.getResources().updateConfiguration(sysConfig, context.getResources().getDisplayMetrics());
    		}
    	}
    }
}
