/*
 * Checked exception that MusicBlipFetcher throws when another fetch is still running; each
 * constructor passes its arguments to Exception.
 */
package com.pelvazo.lyricplayer.android.community.maps;

public class FetchInProgressException extends Exception {
    private static final long serialVersionUID = -7419544352463240303L;
    public FetchInProgressException() {
        super();
    }
    public FetchInProgressException(String detailMessage) {
        super(detailMessage);
    }
    public FetchInProgressException(Throwable throwable) {
        super(throwable);
    }
    public FetchInProgressException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
