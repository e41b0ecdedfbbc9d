/*
 * Holds one task's outcome: a fetched bitmap with its source, or an export's file path.
 */
package com.pelvazo.common.media.album;

import android.graphics.Bitmap;

final class AlbumArtResult {

    /** loaded bitmap */
    public Bitmap bitmap;

    /** source of the image */
    public AlbumArtSource source;
    
    /** contains result for export operation */
    public String path;
}
