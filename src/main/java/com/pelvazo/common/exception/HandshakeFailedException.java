/*
 * Checked exception for a failed handshake; it keeps the given text in its own field and returns
 * it from getMessage.
 */
package com.pelvazo.common.exception;

public class HandshakeFailedException extends Exception {
	private static final long serialVersionUID = -7036867168402571104L;
	
	private String mMsg;
	
	public HandshakeFailedException(String errorMessage) {
		mMsg = errorMessage;
	}
	
	@Override
	public String getMessage() {
		return mMsg;
	}
}
