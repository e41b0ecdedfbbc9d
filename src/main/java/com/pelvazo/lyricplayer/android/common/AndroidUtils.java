/*
 * Static Android helpers: converting density-independent sizes to pixels, guessing whether the
 * device is an emulator, and hiding the soft keyboard.
 */
package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvazo.common.StringUtils;

public class AndroidUtils {
	public static int getScaledPixels(Context ctx, int pixels)
	{
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 at density 1.5 gives
		// 4.5 + 0.5, which becomes 5.
		return (int) (pixels * ctx.getResources().getDisplayMetrics().density + 0.5);
	}

	public static boolean isEmulator(Context context) {
  	  String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  	  // Reports an emulator when StringUtils.hasChars rejects the device's ANDROID_ID.
  	  return !StringUtils.hasChars(aid);
	}

	public static void hideIMEFor(Activity context, View input) {
		hideIMEFor(context, input.getWindowToken());
	}

	public static void hideIMEFor(Activity context, IBinder tocken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tocken, 0);
	}
}
