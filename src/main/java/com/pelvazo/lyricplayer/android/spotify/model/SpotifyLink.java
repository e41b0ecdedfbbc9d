package com.pelvazo.lyricplayer.android.spotify.model;

/**
 * A named Spotify object and its link; the subclasses set which kind it is.
 */
public class SpotifyLink {

    public enum Type {
        ARTIST, ALBUM, TRACK, PLAYLIST, USER
    }

    private final String mName;
    private final String mUrl;
    private Type mType;

    public SpotifyLink(String name, String url) {
        mName = name;
        mUrl = url;
    }

    public void setType(Type type) {
        mType = type;
    }
}
