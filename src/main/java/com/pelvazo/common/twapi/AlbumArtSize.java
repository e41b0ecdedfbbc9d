/*
 * Names three album-art sizes, each with the size name string and its pixel dimension.
 */
package com.pelvazo.common.twapi;

public enum AlbumArtSize {
    SMALL("small", 170),
    MEDIUM("medium", 450),
    LARGE("large", 597);
    public final String sizeName;
    public final int sizePx;

    private AlbumArtSize(String sizeName, int sizePx) {
        this.sizeName = sizeName;
        this.sizePx = sizePx;
    }
}
