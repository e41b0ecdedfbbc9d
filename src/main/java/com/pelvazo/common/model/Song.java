/*
 * Holds the metadata of one playable item, such as a local media row, a YouTube video, a remote or
 * radio entry, or a player status. It is built by constructors that each start with this(), so
 * clear() sets the defaults before the source's fields are copied in. The kind of item lives in
 * the bit field song_type, which checkType, isAudio, isStreaming and the other helpers test with
 * masks. A Parcel carries a fixed sequence of fields, so writeToParcel and Song(Parcel) must stay
 * in step. equals and hashCode look only at artist, album, title and path.
 */
package com.pelvazo.common.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MediaCursorFetcher;

import java.io.Serializable;
import java.util.Calendar;

public class Song implements Cloneable, Parcelable, Serializable {

    private static final long serialVersionUID = 2L;

    /**
     * Each type is a distinct power of two, so types can be OR-ed into song_type; for example 1 |
     * 16 = 17 passes both isLocal and isShoutCast.
     */
    public final static int TYPE_MUSIC_LOCAL = 1;
    public final static int TYPE_MUSIC_REMOTE = 2;
    public final static int TYPE_VIDEO_YOUTUBE = 4;
    public final static int TYPE_ONE_TIME_URL = 8;
    public final static int TYPE_SHOUTCAST = 16;
    public final static int TYPE_SLOTRADIO = 32;
    public final static int TYPE_SONG_ID = 64;

    /**
     * True when any bit of flag is set in song_type; a combined flag such as TYPE_MUSIC_REMOTE |
     * TYPE_SHOUTCAST (18) matches a song carrying either bit.
     */
    public boolean checkType (int flag) {
        return ((song_type & flag) > 0);
    }

    public String path;
    public String title;
    public String artist;
    public String album;
    public int song_id;
    public int artist_id;
    public int album_id;
    public int track_num;
    public int song_type;


    public String youtubeVideoId; // This is the youtube id for a song
    public String temp_youtubeurl; // This is for YouTube Playlists, they are temporary urls generated at the time of playing

    public String album_art_url;
    public String radio_station_name;
    public int duration;
    /**
     * Set to true by clear() and by a successful init(Cursor), and to false by the Video
     * constructor and by init on a null cursor.
     */
    public boolean useDB;
    public long slotradio_offset; // The time we started, if we are playing a slotradio song.
    public String extern_song_id;
    public boolean song_state_requested; // used as flag for if the server ever requested the song_state from us.
    public String show_id;
    public String station_id;
    public String stream_url;
    public int start_offset;
    public boolean lyricsDisabled;
    /**
     * clear() sets this to -1; SongLyrics.setGroupId writes it alongside its own group id.
     */
    public int lyrics_groupId;
    public String playhash;

    /**
     * Builds a fresh Song and copies the fields one by one; slotradio_offset and
     * current_db_lyric_version are not copied, so the copy keeps its defaults of 0 and -1.
     */
    @Override
    public Object clone () {
        Song s = new Song();

        s.album = album;
        s.album_id = album_id;
        s.artist_id = artist_id;
        s.artist = artist;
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
        s.duration = duration;
        s.extern_song_id = extern_song_id;
        s.song_state_requested = song_state_requested;
        s.start_offset = start_offset;
        s.lyricsDisabled = lyricsDisabled;
        s.stream_url = stream_url;
        s.lyrics_groupId = lyrics_groupId;
        s.station_id = station_id;
        s.show_id = show_id;
        s.playhash = playhash;

        return s;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order of Song(Parcel); a field added to only one side
     * shifts every field after it. slotradio_offset and current_db_lyric_version are not written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(youtubeVideoId);
        dest.writeString(temp_youtubeurl);
        dest.writeString(album_art_url);
        dest.writeString(radio_station_name);
        dest.writeInt(duration);
        dest.writeInt(song_id);
        dest.writeInt(artist_id);
        dest.writeInt(album_id);
        dest.writeInt(song_type);
        dest.writeInt(track_num);
        dest.writeString(stream_url);
        dest.writeString(station_id);
        dest.writeString(show_id);
        dest.writeString (playhash);

        // useDB goes out as a one-element boolean array, while the later booleans go out as 0/1
        // ints; the reader must use the matching form for each.
        dest.writeBooleanArray(new boolean[] {useDB});

        dest.writeString(extern_song_id);
        dest.writeInt ((song_state_requested ? 1 : 0));
        dest.writeInt (start_offset);
        dest.writeInt ((lyricsDisabled ? 1 : 0));
        dest.writeInt (lyrics_groupId);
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

    public Song () {
        clear();
    }

    /**
     * this() runs clear() first, so fields the parcel does not carry keep their defaults; the
     * reads then follow writeToParcel field for field.
     */
    public Song (Parcel p) {
        this();
        path = p.readString();
        title = p.readString();
        artist = p.readString();
        album = p.readString();
        youtubeVideoId = p.readString();
        temp_youtubeurl = p.readString();
        album_art_url = p.readString();
        radio_station_name = p.readString();
        duration = p.readInt();
        song_id = p.readInt();
        artist_id = p.readInt();
        album_id = p.readInt();
        song_type = p.readInt();
        track_num = p.readInt();
        stream_url = p.readString();
        station_id = p.readString();
        show_id = p.readString();
        playhash = p.readString();

        boolean b[] = new boolean[1];
        p.readBooleanArray(b);
        useDB = b[0];

        extern_song_id = p.readString();
        // Any int other than 1 reads back as false.
        song_state_requested = (p.readInt() == 1 ? true : false);
        start_offset = p.readInt();
        lyricsDisabled = (p.readInt() == 1 ? true : false);
        lyrics_groupId = p.readInt();
    }

    /**
     * ctx is not used; init reads whatever row the cursor is already positioned on.
     */
    public Song (Context ctx, Cursor cursor)
            throws SongNotFoundException {

        this ();

        init (cursor);
    }

    public Song (Context ctx, int song_id)
            throws SongNotFoundException {

        this ();

        // The cursor is closed in the finally block on both the found path and the throwing path.
        final Cursor cursor = MediaCursorFetcher.getSongById (ctx, song_id);
        try {
            // moveToFirst both checks for a row and positions on it, which init needs before it
            // reads.
            if (cursor == null || !cursor.moveToFirst()) {
                throw new SongNotFoundException ("SongID: " + song_id);
            }

            init (cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Song (Video video) {
        this();
        if (video == null)
            throw new IllegalArgumentException("Video cannot be null");
        this.title = video.song_title;
        this.artist = video.artist;
        this.youtubeVideoId = video.video_id;
        this.song_type = Song.TYPE_VIDEO_YOUTUBE;
        // clear() leaves useDB true, so it is turned off here for a video that has no database
        // row.
        useDB = false;
        this.duration = video.seconds;
    }

    /**
     * Only the listed fields come from the status; duration, track_num and the rest keep their
     * clear() defaults.
     */
    public Song (MPDStatus mStatus) {
        this();
        this.song_id = mStatus.song_id;
        this.artist = mStatus.artist;
        this.title = mStatus.title;
        this.album = mStatus.album;
        this.path = mStatus.path;
        this.album_id = mStatus.album_id;
        this.artist_id = mStatus.artist_id;
        this.song_type = mStatus.song_type;
        this.album_art_url = mStatus.album_art_url;
        this.useDB = mStatus.useDB;
        this.playhash = mStatus.playhash;
    }

    /**
     * Reads the playlist columns by name. A missing column makes getColumnIndexOrThrow throw; that
     * is caught and logged and null is returned, as it is for a null cursor. duration stays 0.
     */
    public static Song initLegacyPlaylistSong (Cursor c) {
        if (c != null) {
            try {
                Song out = new Song ();
                out.song_id = c.getInt(c.getColumnIndexOrThrow("playlist_song_id"));
                out.path = c.getString (c.getColumnIndexOrThrow("song_path"));
                out.title = c.getString (c.getColumnIndexOrThrow("title"));
                out.artist = c.getString(c.getColumnIndexOrThrow("artist_name"));
                out.album = c.getString(c.getColumnIndexOrThrow("album_name"));
                out.song_type = Song.TYPE_MUSIC_LOCAL;

                Log.e ("PelvaZo", "ADD SONG DURATION !!!");
                return out;
            } catch (Exception e) {
                Log.e ("PelvaZo", "Error loading song", e);
            }
        }

        return null;
    }

    /**
     * Same as initLegacyPlaylistSong, but the id comes from "_id", the path from "file_path", and
     * the type is supplied by the caller.
     */
    public static Song initLegacySong (Cursor c, int song_type) {
        if (c != null) {
            try {
                Song out = new Song ();
                out.song_id = c.getInt(c.getColumnIndexOrThrow("_id"));
                out.path = c.getString (c.getColumnIndexOrThrow("file_path"));
                out.title = c.getString (c.getColumnIndexOrThrow("title"));
                out.artist = c.getString(c.getColumnIndexOrThrow("artist_name"));
                out.album = c.getString(c.getColumnIndexOrThrow("album_name"));
                out.song_type = song_type;

                Log.e ("PelvaZo", "ADD SONG DURATION !!!");
                return out;
            } catch (Exception e) {
                Log.e ("PelvaZo", "Error loading song", e);
            }
        }

        return null;
    }

    /**
     * Maps the media columns of the current row. Any failure, including a missing column, becomes
     * SongNotFoundException with an empty path, whose message is then just "Song not found at ". A
     * failure partway through leaves the fields read so far in place.
     */
    public void init (Cursor cursor)
            throws SongNotFoundException {
        try {
            if (cursor == null) {
                useDB = false;
                throw new SongNotFoundException ("");
            }

            song_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            path = cursor.getString (cursor.getColumnIndexOrThrow("_data"));
            title = cursor.getString (cursor.getColumnIndexOrThrow("title"));
            artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
            album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
            album_id = cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
            artist_id = cursor.getInt(cursor.getColumnIndexOrThrow("artist_id"));
            track_num = cursor.getInt(cursor.getColumnIndexOrThrow("track"));
            song_type = TYPE_MUSIC_LOCAL;
            duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));

            useDB = true;
        }
        catch(Exception ex) {
            throw new SongNotFoundException ("");
        }
    }

    /**
     * An inner (non-static) class, so each instance is tied to an enclosing Song; the constructors
     * above create it with this as the outer instance.
     */
    public class SongNotFoundException extends Exception {

        private static final long serialVersionUID = 56542123147L;
        private final String mPath;

        public SongNotFoundException (String path) {
            mPath = path;
        }

        public String getMessage() {
            return "Song not found at " + mPath;
        }
    }

    /**
     * The four fields are compared through strEqual, so two songs with artist, album, title and
     * path all unset are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Song)) return false;
        if (o == null) return false;
        Song s = (Song)o;
        return strEqual(s.artist, this.artist)
        && strEqual(s.album, this.album)
        && strEqual(s.title, this.title)
        && strEqual(s.path, this.path);
    }

    /**
     * Combines the same four fields as equals using a seed of 7 and a multiplier of 31; a null
     * field adds 0.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 31 * hash + (null == this.artist ? 0 : this.artist.hashCode());
        hash = 31 * hash + (null == this.album ? 0 : this.album.hashCode());
        hash = 31 * hash + (null == this.title ? 0 : this.title.hashCode());
        hash = 31 * hash + (null == this.path ? 0 : this.path.hashCode());
        return hash;
    }

    /**
     * Counts how many of the two strings StringUtils.hasChars rejects: 0 compares them with
     * AndroidUtils.isEqual, 2 treats them as equal, and 1 (one set, one not) is unequal.
     */
    private boolean strEqual (String str1, String str2) {
        int notSetCount = 0;
        notSetCount += (StringUtils.hasChars(str1) ? 0 : 1);
        notSetCount += (StringUtils.hasChars(str2) ? 0 : 1);

        switch (notSetCount) {
        case 0:
            return AndroidUtils.isEqual(str1, str2);
        case 2:
            return true;
        default:
            // mix of set and not set return false:
            return false;
        }
    }

    /**
     * Only artist, album and title are carried over.
     */
    public ContextSong getContextSong () {
        ContextSong ret = new ContextSong ();
        ret.setArtist(this.artist);
        ret.setAlbum(this.album);
        ret.setTitle(this.title);
        return ret;
    }

    @Override
    public String toString() {
        return "Path:" + this.path + ", " + this.artist + ", " + this.title;
    }

    /**
     * Uses == rather than a mask, so a combined value such as 4 | 64 is not counted as a video.
     */
    public static boolean isVideo (int song_type) {
        return (song_type == TYPE_VIDEO_YOUTUBE);
    }

    public static boolean isLocal (int song_type) {
        return (song_type & TYPE_MUSIC_LOCAL) > 0;
    }

    /**
     * Whether the path names media on the device (a file path, a file: or content: URI) rather
     * than a stream on the network.
     */
    public static boolean isLocalPath (String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file:") || path.startsWith("content:"));
    }

    /**
     * True when any of the local, remote or SHOUTcast bits is set.
     */
    public static boolean isAudio (int song_type) {
        return (song_type & (TYPE_MUSIC_LOCAL | TYPE_MUSIC_REMOTE | TYPE_SHOUTCAST)) > 0;
    }

    public static boolean isStreaming (int song_type) {
        return (song_type & (TYPE_MUSIC_REMOTE | TYPE_VIDEO_YOUTUBE | TYPE_SHOUTCAST)) > 0;
    }

    public boolean isStreaming () {
        return (song_type & (TYPE_MUSIC_REMOTE | TYPE_VIDEO_YOUTUBE | TYPE_SHOUTCAST)) > 0;
    }

    /**
     * Streaming but not SHOUTcast: type 2 or 4 gives true, while 16 and 18 give false.
     */
    public boolean isRemoteFile () {
        return isStreaming() && !isShoutCast();
    }

    public boolean isShoutCast () {
        return (song_type & TYPE_SHOUTCAST) > 0;
    }

    public static boolean isShoutCast (int song_type) {
        return (song_type & TYPE_SHOUTCAST) > 0;
    }

    public static boolean isOneTimePlay (int song_type) {
        return (song_type & TYPE_ONE_TIME_URL) > 0;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. For example, title "X" with artist null and
     * album "Y" is not empty, but any song without a title is.
     */
    public boolean isEmpty () {
        if (TextUtils.isEmpty(title) || (TextUtils.isEmpty(artist) && TextUtils.isEmpty(album))) {
            return true;
        }

        return false;
    }

    /**
     * The current time in milliseconds is appended before hashing, so the result changes from one
     * millisecond to the next. Null fields join as the text "null".
     */
    public String generateHash () {
        Calendar cal = Calendar.getInstance();

        return StringUtils.md5String(artist + title + album +
                String.valueOf(cal.getTimeInMillis()));
    }

    /**
     * extern_song_id resets to "" rather than null and lyrics_groupId to -1;
     * current_db_lyric_version is left as it is.
     */
    public void clear () {
        song_id = 0;
        artist_id = 0;
        album_id = 0;
        path = null;
        title = null;
        artist = null;
        album = null;
        duration = 0;
        youtubeVideoId = null;
        useDB = true;
        temp_youtubeurl = null;
        song_type = 0;
        track_num = 0;
        album_art_url = null;
        radio_station_name = null;
        slotradio_offset = 0;
        stream_url = null;
        station_id = null;
        show_id = null;

        extern_song_id = "";
        song_state_requested = false;
        start_offset = 0;
        lyricsDisabled = false;
        lyrics_groupId = -1;
        playhash = null;
    }

    // Song(ResultEntry): a file of a personal radio server, as the older common.Song takes it
    public Song (com.pelvazo.lyricplayer.android.radio.personal.ResultEntry res) {
        this();
        // Marked as remote; fields the entry does not supply keep the clear() defaults.
        song_type = TYPE_MUSIC_REMOTE;
        artist = res.artist;
        album = res.album;
        title = res.title;
        path = res.path;
    }

    // current_db_lyric_version: the version of the song's lyric in the local lyric
    // cache (common.db.LyricsCache), which LyricSyncUpdator raises when it stores a synced lyric
    public int current_db_lyric_version = -1;
}
