/*
 * Holds one search result: artist, track, album and playlist lists, the query it answers, and an
 * optional suggestion that stays null until set. The lists are created empty and returned by
 * reference, so callers fill them through the getters.
 */
package com.pelvazo.lyricplayer.android.spotify.model;

import java.util.ArrayList;

/**
 * Search result from Spotify.
 */
public class SpotifySearchResult {

    private ArrayList<Artist> mArtists = new ArrayList<Artist>();
    private ArrayList<Track> mTracks = new ArrayList<Track>();
    private ArrayList<Album> mAlbums = new ArrayList<Album>();
    private ArrayList<Playlist> mPlaylists = new ArrayList<Playlist>();
    private String mOriginalQuery;
    private String mDidYouMean;

    public SpotifySearchResult(String originalQuery) {
        mOriginalQuery = originalQuery;
    }

    public String getOriginalQuery() {
        return mOriginalQuery;
    }

    public String getDidYouMean() {
        return mDidYouMean;
    }

    public void setDidYouMean(String didYouMean) {
        mDidYouMean = didYouMean;
    }

    public ArrayList<Artist> getArtists() {
        return mArtists;
    }

    public ArrayList<Album> getAlbums() {
        return mAlbums;
    }

    public ArrayList<Track> getTracks() {
        return mTracks;
    }

    public ArrayList<Playlist> getPlaylists() {
        return mPlaylists;
    }

}
