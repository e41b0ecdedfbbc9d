/*
 * Selects which composer callback a loaded remote image is passed to.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

public enum LyricArtComposer$RemoteImageRequest$Target {
    ALBUM,
    ARTIST,
    PARQUET,
    PRELOAD
}
