/*
 * Steps of the DialogGetImage flow, saved and restored by ordinal.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

enum DialogGetImage$State {

    INITIAL,
    IMAGE_SOURCE,
    IMAGE,
    CROP,
    LOADING_IMAGE,
    DONE;
}
