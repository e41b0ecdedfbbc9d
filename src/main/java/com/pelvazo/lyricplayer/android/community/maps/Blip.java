/*
 * Immutable record of one map marker: its point, a song title and artist, a place text, a video
 * URL and the owning Friend, all set once in the constructor.
 */
package com.pelvazo.lyricplayer.android.community.maps;

import com.google.android.maps.GeoPoint;
import com.pelvazo.common.community.Friend;

public class Blip {
    public final GeoPoint point;
    public final String title;
    public final String artist;
    public final String location;
    public final String youTubeUrl;
    public final Friend friend;
    
    public Blip(GeoPoint p, String title, String artist, String location, String url, Friend friend) {
        this.point = p;
        this.title = title;
        this.artist = artist;
        this.location = location;
        this.youTubeUrl = url;
        this.friend = friend;
    }
}
