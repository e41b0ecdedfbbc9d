package com.pelvazo.common.media.album;

public enum AlbumArtCacheTaskType {
    GET,        // Getting art from any source
	EXPORT,		// Exporting art to external storage
	/**
	 * Task type that stores user-supplied art; carries no inline note like the other constants.
	 */
	PUT_CUSTOM
}
