/*
 * Song holds one playable item's metadata and can be built from a database row found by id or file
 * path, a Parcel, a personal-radio result, a YouTube video or a last.fm Track. The database
 * constructors open a helper, read the cursor's first row through init, then close the cursor and
 * helper in finally. If no row matches, init is skipped and the fields keep their defaults without
 * an exception. song_type holds bit flags that the static is* helpers test with a bitwise AND, and
 * the Parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.legacy.SQLDataHelper;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvazo.lyricplayer.android.radio.personal.ResultEntry;
import com.pelvazo.lyricplayer.android.video.YouTubeVideo;

import net.roarsoftware.lastfm.ImageSize;
import net.roarsoftware.lastfm.Track;

public class Song implements Cloneable, Parcelable {
	////////////////////////////
	// Song Types
	////////////////////////////
	/** local music file */
	public static final int TYPE_MUSIC_LOCAL = 1; 
	/** http:// streaming music file */
	public static final int TYPE_MUSIC_REMOTE = 2; 
	/**
	 * Each type is a distinct power of two, so types can be combined; for example, isStreaming(4)
	 * masks 4 with 16|2|4 = 22, which is nonzero, so it returns true.
	 */
	public static final int TYPE_VIDEO_YOUTUBE = 4;
	public static final int TYPE_SHOUTCAST = 16;
	/**
	 * Can only be played once.
	 */
	public static final int TYPE_ONE_TIME_URL = 8;
	
	////////////////////////////
	// Song Info
	////////////////////////////
	public int song_id;
	public String path;
	public String title;
	public String artist;
	public String album;
	public String youtubeVideoId;
	public String temp_youtubeurl;
	public String album_art_url;
	public String radio_station_name;

	public int album_id;
	public int artist_id;

	public int song_type;
	
	/** Used by db lyric checker for refreshing lyrics */
	public int current_db_lyric_version = -1;
	
	public int track_num; 
	
	/**
	 * Starts true, is set false by init on a null cursor, and is set true again after a full row
	 * read.
	 */
	public boolean useDB = true;
	
	public Song() {
	}
	
	/**
	 * Throws only when init fails, for example on a missing column; an empty result leaves song_id
	 * at 0.
	 */
	public Song(Context context, int songId) throws SongNotFoundException {
		SQLDataHelper db = new SQLDataHelper(context, true);
		
		Cursor c = db.getSongById(songId);
		try {
			if (c.moveToFirst()) {
				init(c);
			}
		} finally {
			c.close();
			db.close();
		}
	}
	
	/**
	 * Reads the cursor's current row as it is positioned; this constructor neither moves nor
	 * closes the cursor.
	 */
	public Song(Context context, Cursor cur) throws SongNotFoundException {
		init(cur);
	}
	
	/**
	 * Reads eight strings, six ints, then a one-element boolean array, the same order
	 * writeToParcel uses; reordering either side alone misaligns every later field.
	 */
	public Song(Parcel in) {
		path = in.readString();
		title = in.readString();
		artist = in.readString();
		album = in.readString();
		youtubeVideoId = in.readString();
		temp_youtubeurl = in.readString();
		album_art_url = in.readString();
		radio_station_name = in.readString();
		song_id = in.readInt();
		artist_id = in.readInt();
		album_id = in.readInt();
		song_type = in.readInt();
		current_db_lyric_version = in.readInt();
		track_num = in.readInt();

		// The array length must match the one written, which is 1.
		boolean[] bl = new boolean[1];
		in.readBooleanArray(bl);
		useDB = bl[0];
	}
	
	public Song(ResultEntry res) {
		// Entries from the result are always typed as remote streams, and their ids stay 0.
		song_type = TYPE_MUSIC_REMOTE;
		artist = res.artist;
		album = res.album;
		title = res.title;
		path = res.path;
	}
	
	public Song(YouTubeVideo video) {
		// The id-based path keeps each video's path distinct, which matters because equals
		// compares paths.
		path = "youtube://" + video.youtube_id;
		title = video.song_title;
		artist = video.artist;
		youtubeVideoId = video.youtube_id;
		song_type = Song.TYPE_VIDEO_YOUTUBE;
	}
	
	// create a song from a song table's 'file_path'
	public Song(String filePath, Context context) 
		throws SongNotFoundException {
		SQLDataHelper db = new SQLDataHelper(context, true);
		Cursor cur = db.getSongByPath(filePath);
		try {
			if (cur.moveToFirst()) {
				init(cur);
			}
		} finally {
			cur.close();
			db.close();
		}
	}
	
	/**
	 * Uses the last.fm's Track
	 */
	public Song(Track track) { 
		path = track.getLocation();
		title = track.getName();
		artist = track.getArtist();
		// 10 is 8|2, so isOneTimePlay, isStreaming and isAudio all return true for it, and isLocal
		// returns false.
		song_type = 10; 
		album = track.getAlbum();
		album_art_url = track.getImageURL(ImageSize.MEDIUM);
	}
	
	@Override
	public Object clone() {
		// Builds the copy field by field through the no-arg constructor instead of calling
		// Object.clone.
		Song s = new Song();
		s.album = album;
		s.album_id = album_id;
		s.artist_id = artist_id;
		s.artist = artist;
		s.current_db_lyric_version = current_db_lyric_version;
		s.path = path;
		s.song_id = song_id;
		s.song_type = song_type;
		s.temp_youtubeurl = temp_youtubeurl;
		s.title = title;
		s.track_num = track_num;
		s.useDB = useDB;
		s.youtubeVideoId = youtubeVideoId;
		s.album_art_url = album_art_url;
		s.radio_station_name = radio_station_name;
		
		return s;
	}
	

	//////////////////////////////
	// Parcelable/SongObject

	public int describeContents() {
		return 0;
	}
	
	@Override 
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(youtubeVideoId);
		dest.writeString(temp_youtubeurl);
		dest.writeString(album_art_url);
		dest.writeString(radio_station_name);
		dest.writeInt(song_id);
		dest.writeInt(artist_id);
		dest.writeInt(album_id);
		dest.writeInt(song_type);
		dest.writeInt(current_db_lyric_version);
		dest.writeInt(track_num);
		// useDB travels as a one-element boolean array, matching the read in Song(Parcel).
		dest.writeBooleanArray(new boolean[]{useDB});
    }
	
	public static final Parcelable.Creator<Song> CREATOR
	= new Parcelable.Creator<Song>() {
	    public Song createFromParcel(Parcel in) {
	        return new Song(in);
	    }
	
	    public Song[] newArray(int size) {
	        return new Song[size];
	    }
	};
	
	//////////////////////////////
	// Class functions
	
	private void init(Cursor cur) throws SongNotFoundException {
		try {
			// A null cursor marks the song as not backed by the database before failing.
			if (cur == null) {
				useDB = false;
				throw new SongNotFoundException("");
		    } 
			song_id = cur.getInt(cur.getColumnIndexOrThrow("song_id"));
			
			path = cur.getString(cur.getColumnIndexOrThrow("file_path"));
			title = cur.getString(cur.getColumnIndexOrThrow("title"));
			artist = cur.getString(cur.getColumnIndexOrThrow("artist_name"));
			album = cur.getString(cur.getColumnIndexOrThrow("album_name"));
			
			album_id = cur.getInt(cur.getColumnIndexOrThrow("album_id"));
			artist_id = cur.getInt(cur.getColumnIndexOrThrow("artist_id"));
			track_num = cur.getInt(cur.getColumnIndexOrThrow("track_num"));
			song_type = cur.getInt(cur.getColumnIndexOrThrow("song_type"));
			
			useDB = true;
		} catch (Exception e) {
			throw new SongNotFoundException("");
		}
	}
	
	@Override
	public boolean equals(Object o) { 
		// Identity is artist, album, title and path only; ids and type are ignored, and
		// TextUtils.equals treats two nulls as equal.
		if (!(o instanceof Song))
			return false;
		Song s = (Song)o;
		return (TextUtils.equals(s.artist, artist) &&
				TextUtils.equals(s.album, album) && TextUtils.equals(s.title, title) && TextUtils.equals(s.path, path));
	}
	
	@Override
	public String toString() {
		return "Path:" + path + ", " + artist + ", " + title;
	}
	
	
	public static boolean isVideo(int nsongType) { 
		return (nsongType == Song.TYPE_VIDEO_YOUTUBE);
	}
	
	public static boolean isAudio(int nsongType) { 
		// The mask is 16|1|2 = 19, so isAudio(8) gives 8 & 19 = 0 and returns false, while a
		// YouTube type of 4 also returns false.
		return ((nsongType & (Song.TYPE_SHOUTCAST | Song.TYPE_MUSIC_LOCAL | Song.TYPE_MUSIC_REMOTE)) > 0);
	}
	
	/** returns true if Song.TYPE_SHOUTCAST or Song.TYPE_MUSIC_REMOTE or Song.TYPE_VIDEO_YOUTUBE */
	public static boolean isStreaming(int nsongType) { 
		return ((nsongType & (Song.TYPE_SHOUTCAST | Song.TYPE_MUSIC_REMOTE | Song.TYPE_VIDEO_YOUTUBE)) > 0);
	}
	
	/** returns true if Song.TYPE_ONE_TIME_URL */
	public static boolean isOneTimePlay(int nsongType) { 
		return ((nsongType & Song.TYPE_ONE_TIME_URL) > 0);
	}
	
	/** returns true if Song.TYPE_MUSIC_LOCAL */
	public static boolean isLocal(int nsongType) { 
		return ((nsongType & Song.TYPE_MUSIC_LOCAL) > 0);
	}
	
	/**
	 * This is an inner, non-static class, so creating one needs an enclosing Song; getMessage adds
	 * the stored path after a fixed prefix.
	 */
	public class SongNotFoundException extends Exception {
		private static final long serialVersionUID = 56542123147L;
		private String mPath;
		public SongNotFoundException(String p) {
			super();
			mPath = p;
		}
		
		@Override
		public String getMessage() {
			return "Song not found at " + mPath;
		}
	}	
}
