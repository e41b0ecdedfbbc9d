/*
 * Constants for launching the music map: the class name, action and category that form the
 * explicit launch intent, plus extra keys for title, song, artist and coordinates.
 */
package com.pelvazo.lyricplayer.android.community.maps;

/**
 * Music maps intents
 */
public class MapsIntents {
    public static final String MUSIC_MAPS_CLASS = "com.pelvazo.lyricplayer.android.community.maps.MusicMapActivity";
    public static final String MUSIC_MAPS_ACTION = "com.pelvazo.intent.LAUNCH_MAP";
    public static final String MUSIC_MAPS_CATEGORY = "android.intent.category.DEFAULT";
    public static final String TITLE = "header_title";
    public static final String SONG_TITLE = "title";
    public static final String ARTIST_NAME = "artist";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
}
