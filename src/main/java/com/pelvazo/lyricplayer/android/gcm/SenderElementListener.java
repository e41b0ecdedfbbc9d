/*
 * Copies the text of the sender element into the task's senderAddress.
 */
package com.pelvazo.lyricplayer.android.gcm;

import android.sax.EndTextElementListener;

final class SenderElementListener implements EndTextElementListener {
	final GcmInfoTask task;

	SenderElementListener(GcmInfoTask task) {
		this.task = task;
	}

	@Override
	public final void end(String body) {
		task.senderAddress = body;
	}
}
