/*
 * Owns a SeekHandler for a seek target. clearMessages removes pending forward and reverse seek
 * messages, which ends the handler's self-repeating seek loop.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Handler;

public final class SeekController { // begin class SeekController

	private final Handler handler;
	public SeekController(SeekTarget target) {
		super();
		handler = new SeekHandler(target);
	}

	public void clearMessages() {
		handler.removeMessages(SeekHandler.MSG_START_SEEK_FWD);
		handler.removeMessages(SeekHandler.MSG_START_SEEK_REV);
	} // end clearMessages
}
