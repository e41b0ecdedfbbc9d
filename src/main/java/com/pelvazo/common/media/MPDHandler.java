/*
 * The player's main-thread handler, with the message shapes the player and its threads send:
 * a code with an object or a number, and a new player status by its code.
 */
package com.pelvazo.common.media;

import android.os.Handler;
import android.os.Looper;

public class MPDHandler extends Handler {
	/** The what of a status change; its obj is the MPDStatus.STATUS. */
	public static final int MSG_STATUS = 3;

	public MPDHandler() {
		super(Looper.getMainLooper());
	}

	public final boolean sendMessage(int what, Object obj) {
		return sendMessage(obtainMessage(what, obj));
	}

	public final boolean sendMessage(int what, int arg1) {
		return sendMessage(obtainMessage(what, arg1, 0));
	}

	/** Sends the status with the given code (see MPDStatus.STATUS.getEnum). */
	public final boolean sendStatusMessage(int statusCode) {
		return sendMessage(MSG_STATUS, MPDStatus.STATUS.getEnum(statusCode));
	}
}
