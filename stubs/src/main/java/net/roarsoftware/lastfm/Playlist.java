// Stand-in for the last.fm client library (net.roarsoftware.lastfm; no registry serves this package).
package net.roarsoftware.lastfm;

import java.util.Collection;

public class Playlist {
    private final Collection<Track> tracks;

    Playlist(Collection<Track> tracks) { this.tracks = tracks; }

    public Collection<Track> getTracks() { return tracks; }
}
