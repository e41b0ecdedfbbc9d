/*
 * Identifies a per-album task queue by artist and album only, compared null-safely with
 * TextUtils.equals, so requests for different songs on one album share a key.
 */
package com.pelvazo.common.media.album;

import android.text.TextUtils;

final class CacheKey {

    public final String artist;
    public final String album;

    public CacheKey(AlbumArtRequest request) {
        this.artist = request.artist;
        this.album = request.album;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof CacheKey)) {
                return false;
            }
            CacheKey other = (CacheKey) o;
            if (!TextUtils.equals(this.artist, other.artist)
                || !TextUtils.equals(this.album, other.album)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Consistent with equals: null fields contribute 0, so a key with both fields null hashes
        // to 403 * 31 = 12493.
        return (403 + (this.artist != null ? this.artist.hashCode() : 0)) * 31 + (this.album != null ? this.album.hashCode() : 0);
    }
}
