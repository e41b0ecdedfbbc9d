/*
 * Lists the two places a picture can be taken from.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

public enum ImageSource {
    CAMERA,
    GALLERY;
}
