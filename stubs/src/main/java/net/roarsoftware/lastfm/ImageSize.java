// Stand-in for the last.fm client library (net.roarsoftware.lastfm; no registry serves this package).
package net.roarsoftware.lastfm;

public enum ImageSize { SMALL, MEDIUM, LARGE }
