package com.pelvazo.lyricplayer.android.video;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.Song;
import com.pelvazo.lyricplayer.android.exception.CommunicationException;
import com.pelvazo.lyricplayer.android.service.MPDStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class YouTubeVideo implements Parcelable {
    public String youtube_title;
    public String youtube_id;
    public String artist;
    public String song_title;
    public String hq_url;
    public String lq_url;
    public String thumb_url;
    public float stars;
    public int views;
    public int seconds;
    public int current_position = 0;
    
    /**
     * These values double as indexes into the array from YouTubeSearch.getURL, matching the order
     * invalidateUrl reads: [0] is low quality and [1] is high quality.
     */
    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_HIGH = 1;
    
    public YouTubeVideo() {}
    
    public YouTubeVideo(MPDStatus mpdStatus) {
    	this.youtube_title = mpdStatus.artist + " - " + mpdStatus.title;
    	this.youtube_id = mpdStatus.path.replace("youtube://", "");
    	this.artist = mpdStatus.artist;
    	this.song_title = mpdStatus.title;
    	this.thumb_url = null;
    	this.stars = 0;
    	this.views = 0;
    	this.seconds = (int)mpdStatus.duration;
    	this.current_position = (int)mpdStatus.position;
    }

    /**
     * seconds keeps the int default of 0, and no stream URL is set, so invalidateUrl must run
     * before getUrl can return one.
     */
    public YouTubeVideo(Song currentSong) {
    	this.youtube_title = currentSong.artist + " - " + currentSong.title;
    	this.youtube_id = currentSong.path.replace("youtube://", "");
    	this.artist = currentSong.artist;
    	this.song_title = currentSong.title;
    	this.thumb_url = null;
    	this.stars = 0;
    	this.views = 0;
    	this.current_position = 0;
    }
    
    /**
     * youtube_id stays null, so invalidateUrl will search by artist and title instead of by id.
     */
    public YouTubeVideo(String artist, String title) {
    	this.artist = artist;
    	this.song_title = title;
    }
    
    /**
     * qual indexes the returned array directly. An array shorter than qual + 1 throws an unchecked
     * ArrayIndexOutOfBoundsException, which this catch does not intercept.
     */
    public static String getUrl(String yt_content, int qual) throws CommunicationException {
    	try {
    		String videoId = yt_content.replace("youtube://", "");
    		return YouTubeSearch.getURL(videoId)[qual];
    	} catch (CommunicationException e) {
    		throw e;
    	}
    }
    
    /**
     * The write order must match the read order in the Parcel constructor exactly, because Parcel
     * values are read back by position.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(youtube_title);
        parcel.writeString(youtube_id);
        parcel.writeString(artist);
        parcel.writeString(song_title);
        parcel.writeString(hq_url);
        parcel.writeString(lq_url);
        parcel.writeString(thumb_url);
        parcel.writeFloat(stars);
        parcel.writeInt(views);
        parcel.writeInt(seconds);
        parcel.writeInt(current_position);
    }
    
    public YouTubeVideo(Parcel in) {
        youtube_title = in.readString();
        youtube_id = in.readString();
        artist = in.readString();
        song_title = in.readString();
        hq_url = in.readString();
        lq_url = in.readString();
        thumb_url = in.readString();
        stars = in.readFloat();
        views = in.readInt();
        seconds = in.readInt();
        current_position = in.readInt();
    }
    
    public static final Parcelable.Creator<YouTubeVideo> CREATOR
    		= new Parcelable.Creator<YouTubeVideo>() {
    	public YouTubeVideo createFromParcel(Parcel in) {
    		return new YouTubeVideo(in);
    	}
    	
    	public YouTubeVideo[] newArray(int size) {
    		return new YouTubeVideo[size];
    	}
    };

    public int describeContents() {
        return 0;
    }
    
    /**
     * Any quality other than QUALITY_HIGH selects lq_url. For example, with QUALITY_HIGH, hq_url
     * "" and lq_url "x", the result is "x". If both URLs are null, the result is null.
     */
    public String getUrl(int quality) {
    	String url = quality == QUALITY_HIGH ? hq_url : lq_url;
    	if ((url == null || url.length() == 0) && lq_url != null) {
    		// fall back to low quality video if available
    		url = lq_url;
    		Log.d("PelvaZo", "Falling back to lq URL");
    	}
    	return url;
    }

	public class UrlUnavailableException extends Exception {
		public UrlUnavailableException(String s) {
			super(s);
		}
	}
    
    /**
     * A known id takes precedence over a search by artist and title. If neither is available,
     * results stays null and UrlUnavailableException is thrown. Only the two URL fields change.
     */
    public void invalidateUrl() throws CommunicationException, UrlUnavailableException {
    	String[] results = null;
    	if (this.youtube_id != null)
    		results = YouTubeSearch.getURL(this.youtube_id);
    	else if (this.artist != null && this.song_title != null)
    		results = YouTubeSearch.getURL(this.artist, this.song_title);
		if (results == null || results.length < 2)
			throw new UrlUnavailableException("Could not fetch video URL");
		
		this.lq_url = results[0];
		this.hq_url = results[1];
    }

	/**
	 * Connect and read each time out after 10 seconds. Any exception, including one from a null or
	 * malformed thumb_url, becomes a CommunicationException that carries no cause.
	 */
	public Drawable getThumb() throws CommunicationException {
		try {
			URL thumb_u = new URL(thumb_url);
			URLConnection ucon = thumb_u.openConnection();
			ucon.setReadTimeout(10*1000);
			ucon.setConnectTimeout(10*1000);
			InputStream instream = ucon.getInputStream();
			try {
				Drawable thumb_d = Drawable.createFromStream(instream, youtube_id);
				return thumb_d;
			} finally {
				try {
					instream.close();
				} catch (IOException ignored) {
				}
			}
		} catch (Exception e) {
			throw new CommunicationException();
		}
	}
}
