package com.pelvazo.lyricplayer.android.verizon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.util.CarrierUtils;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;

/**
 * Helpers for Verizon-only features: carrier detection, and intents that open the VCast store or
 * the VCast Song ID app, falling back to a Market search when the app is missing.
 */
public class VerizonUtils {

	public static final String REFERRAL_ID = "805673";
	
	private static final String INTENT_MOD = "com.pv.verizon.mod.ACTION_START";
	
	public static final String VCAST_MOD_PACAKGE_NAME = "com.pv.android.verizon.mod";
	public static final String VCAST_SONG_ID_PACKAGE_NAME = "com.in8.songid";
	
	/**
	 * A stored true is returned without rechecking the carrier. A stored false is rechecked, and a
	 * positive result is written back, so later calls skip the carrier check.
	 */
	public static boolean isVerizonMode(Context ctx) {
		return isVerizonMode(ctx, new PreferenceTools(ctx.getApplicationContext()));
	}

	public static boolean isVerizonMode(Context ctx, PreferenceTools p) {
		boolean verizon = p.isOnVerizonNetwork();
		if (verizon == false) {
			// still, it might be Verizon after all
			verizon = CarrierUtils.isOnVerizon(ctx);
			if (verizon == true) {
				// whew, it was Verizon - fix our preference
				p.setOnVerizonNetwork(true);
			}
		}
		return verizon;
		
	}
	
	/* return an Intent to the VCast Store if VCast is installed. 
	 * 
	 * Otherwise return an intent to open the app in Market.
	 */
	public static Intent getVCastStoreIntent(Context ctx, String trackKey) {
		// The same intent is probed and, if an activity handles it, returned with the extra added.
		Intent i = new Intent(INTENT_MOD);
		if (AndroidUtils.isPackageInstalledByActivitiesIntent(ctx, i)) {
			// present - add related extra to the intent
			if (StringUtils.hasChars(trackKey)) {
				try {
					// For trackKey "abc" this gives "related|abc|805673".
					String v = "related|" + trackKey + "|" + REFERRAL_ID;
					i.putExtra("related", v);
				} catch (IndexOutOfBoundsException e) {
					// minor failure, just launch the store
				}
			}
		}
		else {
			// not present, go to Market instead
			Uri uri = Uri.parse("market://search?q=pname:" + VCAST_MOD_PACAKGE_NAME);
			i = new Intent(Intent.ACTION_VIEW, uri);
		}
		return i;
	}

	/*
	 * Returns an intent for the VCast Song ID app
	 *
	 * Checks if the app is installed, else goes to the Market place 
	 */
	public static Intent getVCastSongIdIntent(Context ctx) {			
		Intent i = null;			
		if (isSongIDInstalled(ctx)) {
			i = new Intent();
			// The target class is the package name plus ".MainActivity", e.g.
			// "com.in8.songid.MainActivity".
			i.setClassName(VCAST_SONG_ID_PACKAGE_NAME, VCAST_SONG_ID_PACKAGE_NAME + ".MainActivity");
			i.setAction(Intent.ACTION_VIEW);
		} else {
			Uri uri = Uri.parse("market://search?q=pname:" + VCAST_SONG_ID_PACKAGE_NAME);
			i = new Intent(Intent.ACTION_VIEW, uri);
		}
		return i;
	}

	

	
	/*
	 * is the song ID installed
	 */
	public static boolean isSongIDInstalled(Context context) {
		return AndroidUtils.isPackageInstalled(context, VerizonUtils.VCAST_SONG_ID_PACKAGE_NAME);
	}
	
	/*
	 * Launch the Song ID application if installed
	 */
	public static void goToSongIDApp(Activity activity) {
		if (isSongIDInstalled(activity)) {
			Intent i = new Intent();
			i.setClassName(VCAST_SONG_ID_PACKAGE_NAME, VCAST_SONG_ID_PACKAGE_NAME + ".MainActivity");
			i.setAction(Intent.ACTION_VIEW);
			activity.startActivity(i);
			
		} else {
			// Unlike getVCastSongIdIntent, this does not fall back to Market; it only logs.
			Log.e("VCast Song ID is not installed.");
		}
	}

	
}
