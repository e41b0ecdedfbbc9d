/*
 * Holds one Spotify search query plus a page size and offset for each of artists, tracks, albums
 * and playlists. Static helpers build a field-filtered query from artist, album and title, joining
 * the terms with AND.
 */
package com.pelvazo.lyricplayer.android.spotify.model;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.ContextSong;

/**
 * Spotify search request needs to submit.
 */
public class SpotifySearchRequest {

    /*
     * Fields.
     */
    public static final String FORMAT_SEARCH_ARTIST = "artist:\"%1$s\"";
    /**
     * Each field format puts its prefix before the value and wraps the value in double quotes
     * through %1$s. The value is inserted unchanged.
     */
    public static final String FORMAT_SEARCH_ALBUM = "album:\"%1$s\"";
    public static final String FORMAT_SEARCH_TRACK = "track:\"%1$s\"";
    public static final String FORMAT_SEARCH_YEAR = "year:\"%1$s\"";
    public static final String FORMAT_SEARCH_GENRE = "genre:\"%1$s\"";
    public static final String FORMAT_SEARCH_LABEL = "label:\"%1$s\"";
    public static final String FORMAT_SEARCH_ISRC = "isrc:\"%1$s\"";
    public static final String FORMAT_SEARCH_UPC = "upc:\"%1$s\"";

    /**
     * The spaces are part of each keyword, so it can be appended directly between two terms.
     */
    public static final String KEYWORD_AND = " AND ";
    public static final String KEYWORD_OR = " OR ";
    public static final String KEYWORD_NOT = " NOT ";

    /**
     * Every max field starts at 5, while every offset starts at 0 as the Java int default.
     */
    public static final int PAGINATION_DEFAULT = 5;

    /*
     * Properties.
     */
    private String query;
    private int maxArtists = PAGINATION_DEFAULT;
    private int artistOffset;
    private int maxTracks = PAGINATION_DEFAULT;
    private int trackOffset;
    private int maxAlbums = PAGINATION_DEFAULT;
    private int albumOffset;
    private int maxPlaylists = PAGINATION_DEFAULT;
    private int playlistOffset;

    /*
     * Constructor.
     */
    public SpotifySearchRequest(String query) {
        this.query = query;
    }

    /*
     * Public methods.
     */
    public String getQuery() {
        return query;
    }

    public int getMaxArtists() {
        return maxArtists;
    }

    public void setMaxArtists(int maxArtists) {
        this.maxArtists = maxArtists;
    }

    public int getArtistOffset() {
        return artistOffset;
    }

    public void setArtistOffset(int artistOffset) {
        this.artistOffset = artistOffset;
    }

    public int getMaxTracks() {
        return maxTracks;
    }

    public void setMaxTracks(int maxTracks) {
        this.maxTracks = maxTracks;
    }

    public int getTrackOffset() {
        return trackOffset;
    }

    public void setTrackOffset(int trackOffset) {
        this.trackOffset = trackOffset;
    }

    public int getMaxAlbums() {
        return maxAlbums;
    }

    public void setMaxAlbums(int maxAlbums) {
        this.maxAlbums = maxAlbums;
    }

    public int getAlbumOffset() {
        return albumOffset;
    }

    public void setAlbumOffset(int albumOffset) {
        this.albumOffset = albumOffset;
    }

    public int getMaxPlaylists() {
        return maxPlaylists;
    }

    public void setMaxPlaylists(int maxPlaylists) {
        this.maxPlaylists = maxPlaylists;
    }

    public int getPlaylistOffset() {
        return playlistOffset;
    }

    public void setPlaylistOffset(int playlistOffset) {
        this.playlistOffset = playlistOffset;
    }

    /**
     * Parts for which StringUtils.hasChars is false are skipped. For example, artist "Foo", a
     * skipped album and title "Bar" give artist:"Foo" AND track:"Bar", and if all three are
     * skipped the result is an empty string.
     */
    public static String createExactQuery(String artist, String album, String title) {
        StringBuilder ret = new StringBuilder();
        if (StringUtils.hasChars(artist)) {
            ret.append(String.format(SpotifySearchRequest.FORMAT_SEARCH_ARTIST, artist));
        }
        if (StringUtils.hasChars(album)) {
            // Checking for existing text puts AND only between terms, never before the first one.
            if (ret.length() != 0) {
                ret.append(KEYWORD_AND);
            }
            ret.append(String.format(SpotifySearchRequest.FORMAT_SEARCH_ALBUM, album));
        }
        if (StringUtils.hasChars(title)) {
            if (ret.length() != 0) {
                ret.append(KEYWORD_AND);
            }
            ret.append(String.format(SpotifySearchRequest.FORMAT_SEARCH_TRACK, title));
        }
        return ret.toString();
    }

    /**
     * contextSong must be non-null; its artist, album and title are passed in that order.
     */
    public static String createQuery(ContextSong contextSong) {
        return createExactQuery(contextSong.getArtist(), contextSong.getAlbum(),
                contextSong.getTitle());
    }

}
