/*
 * The app's name for a failed exchange with a server; it is common.exception.CommunicationException,
 * so a catch of either name takes both.
 */
package com.pelvazo.lyricplayer.android.exception;

public class CommunicationException extends com.pelvazo.common.exception.CommunicationException {

    private static final long serialVersionUID = 1L;

    public CommunicationException() {
        super();
    }

    public CommunicationException(Throwable cause) {
        super(cause);
    }

    public CommunicationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommunicationException(String message) {
        super(message);
    }
}
