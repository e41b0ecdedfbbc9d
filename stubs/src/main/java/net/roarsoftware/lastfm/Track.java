// Stand-in for the last.fm client library (net.roarsoftware.lastfm; no registry serves this
// package): a track of a radio playlist. The radio playlist names one image, given for every size.
package net.roarsoftware.lastfm;

public class Track {
    private final String name;
    private final String artist;
    private final String album;
    private final String location;
    private final String imageUrl;

    Track(String name, String artist, String album, String location, String imageUrl) {
        this.name = name;
        this.artist = artist;
        this.album = album;
        this.location = location;
        this.imageUrl = imageUrl;
    }

    public String getName() { return name; }
    public String getArtist() { return artist; }
    public String getAlbum() { return album; }
    public String getLocation() { return location; }
    public String getImageURL(ImageSize size) { return imageUrl; }
}
