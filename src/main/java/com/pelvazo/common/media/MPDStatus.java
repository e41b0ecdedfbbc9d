package com.pelvazo.common.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.Song;

import java.io.Serializable;

/**
 * Class to provide consistency for the UI to consume whether or not a local song or streaming song is playing
 *
 * CAUTION: If you add variables need to edit: copy-construct, parcelable methods, clear, and getSong/set song methods
 */
public class MPDStatus implements Parcelable,  Serializable, Cloneable
{
	private static final long serialVersionUID = 2L;

	//////////////////////////////////////////////////////////////////////////////////
	// Contains all the classically returned STATUS info:
	//////////////////////////////////////////////////////////////////////////////////
	public int fmUiMode;

	/**
	 * which mode types the MEDIA INTERFACE/SYSTEM can be in
	 */
	public static enum MODE
	implements Parcelable
	{
		/** no intent on playing */
		IDLE,
		/** the MEDIAPLAYER has been instructed to play something */
		LOCAL,
		/** the LIVE FM is getting played */
		SHOUTCAST;
	
		public static final Parcelable.Creator<MODE> CREATOR = new Parcelable.Creator<MODE>() {
			public MODE createFromParcel(Parcel in) {
				// Reads back the ordinal written by writeToParcel; an out-of-range value throws
				// here, unlike getEnum, which falls back to IDLE.
				int val = in.readInt();
				return MODE.values()[val];
			}
	
			public MODE[] newArray(int size) {
				return new MODE[size];
			}
		};
	
	
		public int describeContents() {
			return 0;
		}
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.ordinal());
		}
	
		/**
		 * Maps a stored ordinal back to a mode; any unknown value becomes IDLE, so the case list
		 * must track the declaration order.
		 */
		public static MODE getEnum(int val) {
			switch(val) {
			case 0: return MODE.IDLE;
			case 1: return MODE.LOCAL;
			case 2: return MODE.SHOUTCAST;
			default: return MODE.IDLE;
			}
		}
	}

	/**
	 * defines the status of the media interface
	 */
	public static enum STATUS
	implements Parcelable
	{
		/** playing */
		PLAYING,
		/** paused */
		PAUSED,
		/** stopped or idle */
		STOPPED,
		/** the play list has finished playing */
		PLAYLIST_FINISHED,
		/** the song has finished playing */
		SONG_FINISHED,
		/** status to indicate the media card is unavailable */
		SD_ERROR,
		/** the FM player is buffering */
		BUFFERING,
		/** failed to exchange information with server */
		COMMUNICATIONS_ERROR,
		/**
		 * there are no playable files are stored locally
		 * this is for UI matters only
		 * do not use this to control actions
		 */
		NO_PLAYABLE_FILES,
		/** has attempted to play an unsupported URI/URL format */
		UNSUPPORTED_CODEC,
		/** is waiting for lastfm service response */
		QUERYING_LAST_FM,
		/** last.fm authentication error */
		LAST_FM_AUTH_ERROR;

		public static final Parcelable.Creator<STATUS> CREATOR = new Parcelable.Creator<STATUS>() {
			public STATUS createFromParcel(Parcel in) {
				// Indexes values() directly, so a value past the last constant throws;
				// readFromParcel goes through getEnum instead.
				int val = in.readInt();
				return STATUS.values()[val];
			}
	
			public STATUS[] newArray(int size) {
				return new STATUS[size];
			}
		};
	
	
		public int describeContents() {
			return 0;
		}
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.ordinal());
		}

		/**
		 * Cases mirror the declaration order of the constants; reordering or inserting a constant
		 * shifts every stored ordinal. Unknown values become STOPPED.
		 */
		public static STATUS getEnum(int val) {
			switch(val) {
			case 0: return STATUS.PLAYING;
			case 1: return STATUS.PAUSED;
			case 2: return STATUS.STOPPED;
			case 3: return STATUS.PLAYLIST_FINISHED;
			case 4: return STATUS.SONG_FINISHED;
			case 5: return STATUS.SD_ERROR;
			case 6: return STATUS.BUFFERING;
			case 7: return STATUS.COMMUNICATIONS_ERROR;
			case 8: return STATUS.NO_PLAYABLE_FILES;
			case 9: return STATUS.UNSUPPORTED_CODEC;
			case 10: return STATUS.QUERYING_LAST_FM;
			case 11: return STATUS.LAST_FM_AUTH_ERROR;
			default: return STATUS.STOPPED;
			}
		}
	}

	/** what type of a player is active */
	public MODE mode = MODE.IDLE;

	/** what is the status of the player */
	public STATUS status = STATUS.STOPPED;

	/** current album art URL*/
	public String album_art_url;

	/** current shoutcast station name */
	public String radio_station_name;
	
    /** slot/station/presetnumber*/
    public int slot;

	/** current song's playing position*/
	public long position = -1L;

	/** current song's duration*/
	public long duration = -1L;

	/** current FM's playing (time) offset for non-infinite streams*/
	public long slotradio_offset;

	/** the frequency */
	public int frequency;

	//////////////////////////////////////////////////////////////////////////////////
	//  non-streaming variables
	//////////////////////////////////////////////////////////////////////////////////
	/** song id */
	public int song_id;

	/** artist name */
	public String artist;

	/** song title */
	public String title;

	/** album name */
	public String album;

	/** local file path */
	public String path;

	/** artist id */
	public int artist_id;

	/** album id /context id */
	public int album_id;

	/** playlist id */
	public int playlist_id = 0;

	/** position in playlist */
	public int playlist_position;

	/** which song type */
	public int song_type;

	/** the track number */
	public int track_num;

	/**
	 * Act as buffering status for FM
	 *
	 * set -1 for complete or non-streaming
	 */
	public int buffering_progress = -1;

	/**
	 * indicates if the current infomation is not available in the db
	 */
	public boolean useDB = true;

	/** when not in the DB, contains the id to check on if useDB is False */
	public String extern_song_id = "";

	/** identifies the current radio station */
	public String station_id;
	/** indentifies the current radio show */
	public String show_id;
	
	/**
	 * Carried only through the parcel; copy-construct, clear and getSong/setSong leave it
	 * untouched.
	 */
	public long sc_lastSCSongStartTime;
	
	public boolean sc_isFirstSCSongOfStream;

	/** identifies if song's state has been requested by user*/
	public boolean song_state_requested = false;

	/** identifies if lyrics are disabled for the song*/
	public boolean lyricsDisabled = false;
	
	/** Is the track liked?*/
	public boolean isLiked;
	
	/** lyrics group id */
	public int lyricsGroupId = -1;

	/** the dynsons hashed value*/
	public String playhash;
	
	/** the dynsons stream url*/
	public String stream_url;
	
	/** musicplayer 2bble*/
	public String twobbleId;

	public String temp_youtubeurl;

	public String youtubeVideoId;
	
	/**
	 * Rebuilds the status from a parcel written by writeToParcel, read field by field in the same
	 * order.
	 */
	public MPDStatus(Parcel p)
	{
		readFromParcel(p);
	}
	public MPDStatus() {
	}

	public MPDStatus(Song song) {
		song_id = song.song_id;
		artist = song.artist;
		title = song.title;
		album = song.album;
		path = song.path;
		album_id = song.album_id;
		artist_id = song.artist_id;
		song_type = song.song_type;
		album_art_url = song.album_art_url;
		useDB = song.useDB;
		song_state_requested = song.song_state_requested;
		extern_song_id = song.extern_song_id;
		lyricsDisabled = song.lyricsDisabled;
		station_id = song.station_id;
		show_id = song.show_id;
		stream_url = song.stream_url;
		duration = song.duration;
		youtubeVideoId = song.youtubeVideoId;
		// A hash supplied with the song is kept; otherwise one is derived from artist, album and
		// title.
		if(StringUtils.hasChars(song.playhash))
		{
			playhash = song.playhash;
		}
		else
		{
			initHash();
		}
	}

	// Parcelable overrides
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Based off core properties of the song, create the hash. This is for non-streaming music. For streaming use the
	 * hash supplied with the song
	 */
	public void initHash()
	{
		Song tmpSong = new Song();
		tmpSong.artist = this.artist;
		tmpSong.album = this.album;
		tmpSong.title = this.title;
		this.playhash = tmpSong.generateHash();
	}


	/**
	 * Returns a new Song on each call. Position, mode, status, frequency, slot and isLiked have no
	 * Song counterpart here and are dropped.
	 */
	public Song getSong() {
		Song song = new Song();
		song.song_id = song_id;
		song.path = path;
		song.title = title;
		song.artist = artist;
		song.album = album;
		song.album_id = album_id;
		song.artist_id = artist_id;
		song.temp_youtubeurl = temp_youtubeurl;
		song.useDB = useDB;
		song.song_type = song_type;
		song.track_num = track_num;
		song.album_art_url = album_art_url;
		song.radio_station_name = radio_station_name;
		song.slotradio_offset = slotradio_offset;
		song.extern_song_id = extern_song_id;
		song.song_state_requested = song_state_requested;
		song.lyricsDisabled = lyricsDisabled;
		song.stream_url = stream_url;
		song.lyrics_groupId = lyricsGroupId;
		song.station_id = station_id;
		song.show_id = show_id;
		// Narrows the long duration to int, so the default -1 stays -1 but values past the int
		// range wrap.
		song.duration = (int)duration;
		song.playhash = playhash;
		song.youtubeVideoId = youtubeVideoId;
		return song;
	}

	/**
	 * Resets the per-song fields; mode, frequency, slot, ids such as artist_id, album_id and
	 * station_id, and lyricsGroupId keep their values.
	 */
	public void clear() {
		twobbleId = null;
		playhash = null;
		stream_url = null;
		radio_station_name = null;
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
		status = STATUS.STOPPED;
		slotradio_offset = 0;
		isLiked = false;
	}

	/**
	 * Field order must match writeToParcel exactly; a field added to one side but not the other
	 * shifts every later read.
	 */
	public void readFromParcel(Parcel in) {
		artist = in.readString();
		title = in.readString();
		album = in.readString();
		path = in.readString();
		temp_youtubeurl = in.readString();
		youtubeVideoId = in.readString();
		album_art_url = in.readString();
		frequency = in.readInt();
		slot = in.readInt();
		radio_station_name = in.readString();
		position = in.readLong();
		duration = in.readLong();
		slotradio_offset = in.readLong();
		// Goes through getEnum so an unknown ordinal falls back to a default instead of throwing.
		mode = MODE.getEnum(in.readInt());
		status = STATUS.getEnum(in.readInt());
		song_id = in.readInt();
		artist_id = in.readInt();
		album_id = in.readInt();
		playlist_id = in.readInt();
		playlist_position = in.readInt();
		song_type = in.readInt();
		track_num = in.readInt();
		buffering_progress = in.readInt();
		// Booleans travel as ints, 1 for true and anything else read as false.
		useDB = in.readInt() == 1;
		extern_song_id = in.readString();
		song_state_requested = in.readInt() == 1;
		lyricsDisabled = in.readInt() == 1;
		stream_url = in.readString();
		lyricsGroupId = in.readInt();
		station_id = in.readString();
		show_id = in.readString();
		playhash = in.readString();
		isLiked = in.readInt() == 1;
		sc_lastSCSongStartTime = in.readLong();
		sc_isFirstSCSongOfStream = in.readInt() == 1;
	}

	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	public void writeToParcel(Parcel dest)
	{
		dest.writeString(artist);
		dest.writeString(title);
		dest.writeString(album);
		dest.writeString(path);
		dest.writeString(temp_youtubeurl);
		dest.writeString(youtubeVideoId);
		dest.writeString(album_art_url);
		dest.writeInt(frequency);
		dest.writeInt(slot);
		dest.writeString(radio_station_name);
		dest.writeLong(position);
		dest.writeLong(duration);
		dest.writeLong(slotradio_offset);
		// A null mode or status is written as IDLE or STOPPED, so the reading side never sees null
		// for these.
		if(mode == null)
			dest.writeInt(MODE.IDLE.ordinal());
		else
			dest.writeInt(mode.ordinal());
		if(status == null)
			dest.writeInt(STATUS.STOPPED.ordinal());
		else
			dest.writeInt(status.ordinal());
		dest.writeInt(song_id);
		dest.writeInt(artist_id);
		dest.writeInt(album_id);
		dest.writeInt(playlist_id);
		dest.writeInt(playlist_position);
		dest.writeInt(song_type);
		dest.writeInt(track_num);
		dest.writeInt(buffering_progress);
		dest.writeInt(useDB ? 1 : 0);
		dest.writeString(extern_song_id);
		dest.writeInt(song_state_requested ? 1 : 0);
		dest.writeInt(lyricsDisabled ? 1:0);
		dest.writeString(stream_url);
		dest.writeInt(lyricsGroupId);
		dest.writeString(station_id);
		dest.writeString(show_id);
		dest.writeString(playhash);
		dest.writeInt(isLiked ? 1:0);
		dest.writeLong(sc_lastSCSongStartTime);
		dest.writeInt( sc_isFirstSCSongOfStream ? 1:0);
	}
	/**
	 * Shallow copy: the fields are strings, primitives and enum constants, so the copy shares
	 * them. Returns null only if cloning is refused.
	 */
	public MPDStatus clone() {
		try {
			return (MPDStatus)super.clone();
		} catch (CloneNotSupportedException cnse) {
			return null;
		}
	}
	
	public boolean isStatusActive() {
		return isStatusActive(this);
	}
	
	/**
	 * Throws if songStatus is null.
	 */
	public static boolean isStatusActive(MPDStatus songStatus) {
		return isStatusActive(songStatus.status);
	}
	/**
	 * Active means PLAYING, PAUSED or BUFFERING; a null status throws when switched on.
	 */
	public static boolean isStatusActive(STATUS status) {
		switch(status) {
		case PLAYING:
		case PAUSED:
		case BUFFERING: // need to show this still
			return true;
		default:
			return false;
		}
	}

	public static final Parcelable.Creator<MPDStatus> CREATOR = new Parcelable.Creator<MPDStatus>() {
		public MPDStatus createFromParcel(Parcel in) {
			return new MPDStatus(in);
		}

		public MPDStatus[] newArray(int size) {
			return new MPDStatus[size];
		}
	};

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{ ");
		sb.append("path='").append(path).append("',");
		sb.append("status='").append(status).append("',");
		sb.append("mode='").append(mode).append("',");
		sb.append("artist='").append(artist).append("',");
		sb.append("title='").append(title).append("'");
		sb.append("}");
		return sb.toString();
	}

	public boolean isLocal() {
		// IDLE counts as local, so only SHOUTCAST reports false.
		return MODE.LOCAL == mode || MODE.IDLE == mode;
	}

	/**
	 * Unlike the Song constructor, this copies playhash as given, even when empty, and never
	 * derives one.
	 */
	public void setSong(Song song) {
		song_id = song.song_id;
		path = song.path;
		title = song.title;
		artist = song.artist;
		album = song.album;
		album_id = song.album_id;
		artist_id = song.artist_id;
		temp_youtubeurl = song.temp_youtubeurl;
		youtubeVideoId = song.youtubeVideoId;
		useDB = song.useDB;
		song_type = song.song_type;
		track_num = song.track_num;
		album_art_url = song.album_art_url;
		radio_station_name = song.radio_station_name;
		slotradio_offset = song.slotradio_offset;
		extern_song_id = song.extern_song_id;
		song_state_requested = song.song_state_requested;
		lyricsDisabled = song.lyricsDisabled;
		stream_url = song.stream_url;
		lyricsGroupId = song.lyrics_groupId;
		station_id = song.station_id;
		show_id = song.show_id;
		playhash = song.playhash;
		// Widens the song's int duration to long.
		duration = song.duration;
	}
}
