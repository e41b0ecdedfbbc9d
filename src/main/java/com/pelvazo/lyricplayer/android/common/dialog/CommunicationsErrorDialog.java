/*
 * A message dialog whose text is the fixed communications-error string, set once when it is built.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;

import com.pelvazo.lyricplayer.R;

public final class CommunicationsErrorDialog extends MessageDialog
{
	public CommunicationsErrorDialog(Context context)
	{
		super(context);
		
		setMessage(context.getString(R.string.communications_error));
	}
	
}
