package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;
import android.os.Environment;

import com.pelvazo.lyricplayer.android.R;

/**
 * Used to show "sdcard" errors
 * */
public class ExternalDiskErrorDialog extends ErrorDialog {

	public ExternalDiskErrorDialog(Context pContext) {
		super(pContext);
		setMessage(getSDIOErrorString(pContext));
	}

	private static String getSDIOErrorString(Context ctx) {
		String state = Environment.getExternalStorageState();

		// Any state other than mounted, including read-only, gets the generic card error.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			// media not mounted: generic sd card error
			return ctx.getString(R.string.sd_error);
		} else {
			// media is mounted: we must be running out of space
			return ctx.getString(R.string.disk_full);
		}
	}
}
