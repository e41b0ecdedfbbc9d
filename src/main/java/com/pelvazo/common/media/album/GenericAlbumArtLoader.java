package com.pelvazo.common.media.album;

import android.graphics.Bitmap;

/**
 * Synchronous loader: returns the bitmap directly, or null when no art is available.
 */
public interface GenericAlbumArtLoader {

    /**
     * Get album art bitmap
     * @param request - all information about requested bitmap
     * @return Bitmap or null if art is not available
     */
    Bitmap get(AlbumArtRequest request);
}
