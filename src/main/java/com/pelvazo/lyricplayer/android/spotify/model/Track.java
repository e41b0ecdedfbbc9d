/*
 * Track link: a name and URL that the constructor types as TRACK.
 */
package com.pelvazo.lyricplayer.android.spotify.model;

public class Track extends SpotifyLink {

    public Track(String name, String url) {
        super(name, url);
        setType(SpotifyLink.Type.TRACK);
    }
}
