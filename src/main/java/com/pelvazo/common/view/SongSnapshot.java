/*
 * Holds the id, title, artist and album read from a Song at construction, so later reassignment of
 * the Song's fields does not show here.
 */
package com.pelvazo.common.view;

import com.pelvazo.common.model.Song;

/**
 * Copy of the information needed from a song.
 */
final class SongSnapshot
{
    public final int songId;
    public final String title;
    public final String artist;
    public final String album;

    public SongSnapshot(final Song song)
    {
        songId = song.song_id;
        title = song.title;
        artist = song.artist;
        album = song.album;
    }
}
