/*
 * Holds player status together with the current song's details, and is passed between components
 * as a Parcelable while also being Serializable. readFromParcel and writeToParcel must keep the
 * same field order. getSong copies the song fields into a new Song, and clear resets the object to
 * a stopped state.
 */
package com.pelvazo.lyricplayer.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.lyricplayer.android.common.Song;

import java.io.Serializable;

public class MPDStatus implements Parcelable, Serializable
{
	private static final long serialVersionUID = 1L;

	/* possible stats */
	public static final int STATUS_PLAYING = 0;
	public static final int STATUS_PAUSED = 1;
	public static final int STATUS_STOPPED = 2;
	public static final int STATUS_PLAYLIST_FINISHED = 3;
	public static final int STATUS_SONG_FINISHED = 4;
	public static final int STATUS_SD_ERROR = 5;
	public static final int STATUS_BUFFERING = 6;
	public static final int STATUS_LAST_FM_AUTH_ERROR = 8; //invalid session or bad auth
	public static final int STATUS_COMMUNICATIONS_ERROR = 9; //issue connecting to last.fm
	public static final int STATUS_QUERYING_LAST_FM = 10; //last.fm querying

	/* for current song */
	public String artist;
	public String album_art_url;
	public String album;
	public String title;
	public String path;
	public String radio_station_name;
	public long duration;
	public long position;
	public int song_id;
	public int artist_id;
	public int album_id;
	public int song_type;
	public int playlist_id;
	public int playlist_position;
	public int track_num;
	
	/* key = progress, -1 = none */
	public int buffering_progress;
	
	public String temp_youtubeurl;
	
	public boolean useDB;
	
	/* general info */
	public int status;
	
	/**
	 * -1 marks an unknown id, position or duration. song_type, track_num and playlist_position
	 * keep Java's default of 0.
	 */
	public MPDStatus()
	{
		/* defaults everywhere */
		status = STATUS_STOPPED;
		song_id = -1;
		artist_id = -1;
		album_id = -1;
		playlist_id = 0;
		buffering_progress = -1;
		useDB = true;
		position = -1;
		duration = -1;
	}
	
	public MPDStatus(Parcel p)
	{
		readFromParcel(p);
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	/**
	 * Only song fields are copied; duration, position, status, buffering_progress and the playlist
	 * fields stay behind.
	 */
	public Song getSong()
	{
		Song s = new Song();
		
		s.song_id = song_id;
		s.path = path;
		s.title = title;
		s.artist = artist;
		s.album = album;
		s.album_id = album_id;
		s.artist_id = artist_id;
		s.temp_youtubeurl = temp_youtubeurl;
		s.useDB = useDB;
		s.song_type = song_type;
		s.track_num = track_num;
		s.album_art_url = album_art_url;
		s.radio_station_name = radio_station_name;
		
		return s;
		
	}
	
	/**
	 * Unlike the constructor, this sets song_type to -1, and it leaves radio_station_name,
	 * artist_id, album_id, playlist_position and track_num unchanged.
	 */
	public void clear()
	{
		album_art_url = null;
		temp_youtubeurl = null;
		path = null;
		album = null;
		title = null;
		artist = null;

		duration = -1;
		position = -1;
		song_id = -1;
		song_type = -1;
		buffering_progress = -1;
		useDB = true;
		playlist_id = 0;
		status = STATUS_STOPPED;
	}

	/* should follow same order as writeToParcel */
	public void readFromParcel(Parcel p)
	{
		/* strings */
		artist = p.readString();
		title = p.readString();
		album = p.readString();
		path = p.readString();
		temp_youtubeurl = p.readString();
		album_art_url = p.readString();
		radio_station_name = p.readString();
		
		/* primitives */
		position = p.readLong();
		duration = p.readLong();
		status = p.readInt();
		song_id = p.readInt();
		artist_id = p.readInt();
		album_id = p.readInt();
		playlist_id = p.readInt();
		playlist_position = p.readInt();
		song_type = p.readInt();
		track_num = p.readInt();
		buffering_progress = p.readInt();
		// The boolean travels as an int: 1 reads as true and any other value as false.
		useDB = p.readInt() == 1;
	}
	
	@Override
	public void writeToParcel(Parcel p, int flags)
	{
		// The flags are ignored; both overloads write the same layout.
		writeToParcel(p);
	}
	
	/* should follow same order as readFromParcel */
	public void writeToParcel(Parcel p)
	{
		/* strings */
		p.writeString(artist);
		p.writeString(title);
		p.writeString(album);
		p.writeString(path);
		p.writeString(temp_youtubeurl);
		p.writeString(album_art_url);
		p.writeString(radio_station_name);
		
		/* primitives */
		p.writeLong(position);
		p.writeLong(duration);
		p.writeInt(status);
		p.writeInt(song_id);
		p.writeInt(artist_id);
		p.writeInt(album_id);
		p.writeInt(playlist_id);
		p.writeInt(playlist_position);
		p.writeInt(song_type);
		p.writeInt(track_num);
		p.writeInt(buffering_progress);
		// Written as 1 for true and 0 for false, matching the check in readFromParcel.
		p.writeInt(useDB ? 1 : 0);
	}

    /**
     * Android uses this to rebuild statuses from a Parcel through the Parcel constructor, which
     * delegates to readFromParcel.
     */
    public static final Parcelable.Creator<MPDStatus> CREATOR = new Parcelable.Creator<MPDStatus>() 
    {
        public MPDStatus createFromParcel(Parcel in) {
            return new MPDStatus(in);
        }

        public MPDStatus[] newArray(int size) {
            return new MPDStatus[size];
        }
    };	
}
