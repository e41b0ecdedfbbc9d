package com.pelvazo.common.media.album;

import android.graphics.Bitmap;

/** provides album art for a request */
public interface AlbumArtProvider {

    /** fetches the album art for the request and returns the image */
    Bitmap loadBitmap(AlbumArtRequest request);
    
}
