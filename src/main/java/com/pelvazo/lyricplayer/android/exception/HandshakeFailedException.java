package com.pelvazo.lyricplayer.android.exception;

/**
 * An exception thrown when a handshake could not be performed
 */
public class HandshakeFailedException extends Exception {

	private String mMsg;
	
	public HandshakeFailedException(String errorMessage) {
		// The message is held here and returned by getMessage, not passed to the Exception
		// constructor.
		mMsg = errorMessage;
	}
	@Override
	public String getMessage() {
		return mMsg;
	}
	
	
}
