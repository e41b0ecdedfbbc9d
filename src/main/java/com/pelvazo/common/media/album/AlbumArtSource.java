/*
 * Lists the three places art can come from, each paired with a short name and the DATA_MODE_* bit
 * that enables searching there.
 */
package com.pelvazo.common.media.album;

public enum AlbumArtSource {
    CUSTOM("custom", AlbumArtRequest.DATA_MODE_CUSTOM),
    LIBRARY("library", AlbumArtRequest.DATA_MODE_MEDIASTORE),
    NETWORK("network", AlbumArtRequest.DATA_MODE_NETWORK);

    final String mUri;
    public final int mDataMode;
    
    private AlbumArtSource(String uri, int dataMode) {
        mUri = uri;
        mDataMode = dataMode;
    }
}
