/*
 * Tabs of the lyric art composer screen.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

enum LyricArtComposer$Tab {
    IMAGES,
    LYRICS,
    STYLES;
}
