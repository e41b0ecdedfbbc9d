package com.pelvazo.common.media.album;

import android.graphics.Bitmap;

/** gets notified of loaded data */
public interface AlbumArtListener {

    /**
     * @param taskType type of request
     * @param success completed and has a "result"
     * @param bitmap data read or set or generated
     * @param source if get and image found, source of the image
     */
    void onAlbumArtLoaded(AlbumArtRequest request, AlbumArtCacheTaskType taskType, boolean success, Bitmap bitmap, AlbumArtSource source, String path);
    
}
