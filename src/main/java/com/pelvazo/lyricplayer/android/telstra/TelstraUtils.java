/*
 * Holds carrier URIs and an operator code, decides whether carrier features are on for the current
 * build and SIM, and asks another app to open a channel by broadcast.
 */
package com.pelvazo.lyricplayer.android.telstra;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvazo.common.Log;
import com.pelvazo.common.util.CarrierUtils;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;

import java.net.URLEncoder;

public class TelstraUtils {
	public static final Uri TELSTRA_URI = Uri.parse("http://waprd.carrier.example/redirect?target=tv-tsm");
	public static final Uri BIG_POND_MUSIC_VIDEOS_URI = Uri.parse("http://waprd.carrier.example/redirect?target=3gmusicvideos");
	public static final String TELSTRA_MCC_MNC = "50501";

	/**
	 * Non-release builds with the SMPM flag are always enabled. Release builds with the flag are
	 * enabled only when the SIM operator code equals TELSTRA_MCC_MNC. Any build without the flag
	 * returns false.
	 */
	public static boolean isTelstraEnabled(Context ctx, 
			AbsAppConfigSettings configOptions) {
		boolean isTelstraEnabled = false;
		if (!configOptions.isReleaseVersion() && configOptions.isBuildForSMPM()) {
			isTelstraEnabled = true;
		} else if (configOptions.isBuildForSMPM()) {
			String t = CarrierUtils.getSimOperator(ctx);
			Log.i("PelvaZo", "Operator: " + t);
			isTelstraEnabled = TELSTRA_MCC_MNC.equals(t);
		}
		return isTelstraEnabled;
	}
	/**
	 * Launch Foxtel app.
	 */
	public static void launchFoxtelChannel(Context ctx, String lookupName)  {
		try 
		{
			Intent oIntent = new Intent("com.telstra.products.foxtel.rmc");
			// The lookup name is URL-encoded as UTF-8; for example, "My Channel" gives
			// "stz:01;Ai;Hoff;Clistener;TDestination=My+Channel;NCNAME". A null name throws here
			// and is dropped by the catch.
			String params = "stz:01;Ai;Hoff;Clistener;TDestination=" 
					+ URLEncoder.encode(lookupName, "UTF-8") 
					+ ";NCNAME";
			oIntent.putExtra("param", params);
			Log.d("Launching channel: " + params);
			ctx.sendBroadcast(oIntent);
			ctx.sendBroadcast(oIntent);
		} catch (Exception e){
			// failures are ignored
		}
	}
}
