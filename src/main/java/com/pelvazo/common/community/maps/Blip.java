/*
 * Holds one music blip: its map point, song title and artist, location text, video URL and the
 * related friend. All fields are final and set only by the constructor.
 */
package com.pelvazo.common.community.maps;

import com.google.android.maps.GeoPoint;
import com.pelvazo.common.community.Friend;

public class Blip {
	public final GeoPoint point;
	public final String title;
    public final String artist;
	public final String location;
	public final String youTubeUrl;
	public final Friend friend;
	
	public Blip(GeoPoint pnt, String ttl, String art, String loc, String ytb, Friend frnd)
	{
		this.point = pnt;
		this.title = ttl;
        this.artist = art;		
		this.location = loc;
		this.youTubeUrl = ytb;
		this.friend = frnd;
	}
}
