/*
 * Shows a message dialog whose text is picked once, at construction, from the external storage
 * state read at that moment.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;
import android.os.Environment;

import com.pelvazo.lyricplayer.R;

public final class StorageErrorDialog extends ButtonLabelDialog
{
	public StorageErrorDialog(Context context)
	{
		super(context);
		
		String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state))
        {
        	// we don't have the SDCARD mounted
            setMessage(context.getString(R.string.sd_error));
        } 
        else
        {
        	// Any state other than fully mounted, read-only mounting included, gets the SD error
        	// text instead.
        	setMessage(context.getString(R.string.disk_full));
        }
	}
}
