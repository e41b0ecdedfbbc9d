// Stand-in for the last.fm client library (net.roarsoftware.lastfm.scrobble; no registry serves
// this package): where a scrobbled track came from, by its submission-protocol letter.
package net.roarsoftware.lastfm.scrobble;

public enum Source {
    USER("P"), NON_PERSONALIZED_BROADCAST("R"), PERSONALIZED_BROADCAST("E"), LASTFM("L"), UNKNOWN("U");

    final String code;

    Source(String code) { this.code = code; }
}
