/*
 * Broadcast intent announcing a new MPD mode, carried as a Parcelable extra under "new_mode".
 */
package com.pelvazo.common.intents;

import android.content.Intent;
import android.os.Parcelable;

import com.pelvazo.common.media.MPDStatus;

public class MPDModeChangedIntent extends Intent {

	public MPDModeChangedIntent(MPDStatus.MODE mode) {
		super("pelvazo.intent.action.MODE_CHANGED");
		putExtra("new_mode", (Parcelable) mode);
	}
}
