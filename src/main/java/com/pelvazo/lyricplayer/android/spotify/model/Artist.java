/*
 * Spotify link typed as ARTIST when it is built, carrying a portrait ID byte array that is stored
 * and returned by reference.
 */
package com.pelvazo.lyricplayer.android.spotify.model;

/**
 * Artist in Spotify.
 */
public class Artist extends SpotifyLink {

    private byte[] portraitID;

    public Artist(String name, String url) {
        super(name, url);
        setType(SpotifyLink.Type.ARTIST);
    }

    public byte[] getPortraitID() {
        return portraitID;
    }

    public void setPortraitID(byte[] portraitID) {
        this.portraitID = portraitID;
    }

}
