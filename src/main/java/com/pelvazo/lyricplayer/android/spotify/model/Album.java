/*
 * Album link: a name and URL that the constructor types as ALBUM.
 */
package com.pelvazo.lyricplayer.android.spotify.model;

public class Album extends SpotifyLink {

    public Album(String name, String url) {
        super(name, url);
        setType(SpotifyLink.Type.ALBUM);
    }
}
