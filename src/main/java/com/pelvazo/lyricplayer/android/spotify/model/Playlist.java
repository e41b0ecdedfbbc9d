/*
 * Spotify link typed as PLAYLIST, holding an owner link and a track list that is built on demand.
 */
package com.pelvazo.lyricplayer.android.spotify.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlist of user.
 */
public class Playlist extends SpotifyLink {

    private SpotifyLink owner;
    private List<Track> tracks;

    public Playlist(String name, String url) {
        super(name, url);
        setType(SpotifyLink.Type.PLAYLIST);
    }
    
    /**
     * Returns null until addTrackArray has been called with a non-null array.
     */
    public List<Track> getTracks() {
        return tracks;
    }
    
    public SpotifyLink getOwner() {
        return owner;
    }

    public void setOwner(SpotifyLink user) {
        if (user == null) {
            this.owner = null;
        } else {
            // Re-tags the caller's own link object as USER, so the change is visible through any
            // other reference to it.
            user.setType(SpotifyLink.Type.USER);
            this.owner = user;
        }
    }
    
    /**
     * The track list is created on the first call that passes an array.
     */
    public void addTrackArray(Track[] trackArray) {
        if (trackArray == null) {
            return;
        }
        if (tracks == null) {
            tracks = new ArrayList<Track>();
        }
        // Tracks are appended after any already present, in array order, and duplicates are kept.
        for (Track t : trackArray) {
            tracks.add(t);
        }
    }

}
