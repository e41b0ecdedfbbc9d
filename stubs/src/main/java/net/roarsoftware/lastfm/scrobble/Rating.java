// Stand-in for the last.fm client library (net.roarsoftware.lastfm.scrobble; no registry serves
// this package): the user's rating of a scrobbled track, by its submission-protocol letter.
package net.roarsoftware.lastfm.scrobble;

public enum Rating {
    LOVE("L"), BAN("B"), SKIP("S"), UNKNOWN("");

    final String code;

    Rating(String code) { this.code = code; }
}
