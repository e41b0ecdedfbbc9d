/*
 * Broadcast intent announcing a new MPD status, carried as a Parcelable extra under "new_status".
 */
package com.pelvazo.common.intents;

import android.content.Intent;
import android.os.Parcelable;

import com.pelvazo.common.media.MPDStatus;

public class MPDStatusChangedIntent extends Intent {

	public MPDStatusChangedIntent(MPDStatus.STATUS status) {
		super("pelvazo.intent.action.STATUS_CHANGED");
		putExtra("new_status", (Parcelable) status);
	}
}
