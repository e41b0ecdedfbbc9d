/*
 * Wraps one SQLite database holding a music library of songs, artists and albums, plus playlists,
 * their song entries, lyrics and a scratch table of parsed song ids. The constructor opens the
 * database through an inner open-helper that builds the schema from an asset script on first
 * creation, and every query method then runs against that handle until close() is called. addSong
 * resolves or inserts the artist, then the album under that artist, before inserting the song row,
 * so songs point at existing parent rows. Playlist entries store a song's file path rather than
 * its id, which is why methods convert between the two.
 */
package com.pelvazo.common.legacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.YouTubeVideo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SQLDataHelper {

	private static final String DATABASE_NAME = "pelvazo";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Negative sentinel for "songs with no album", so the album_id > 0 checks below never take it
	 * for a real album id.
	 */
	public static final int KEY_UNLABELED_ALBUM_ID = -2001;
	public static final int KEY_UNLABELED_ARTIST_ID = -2002;

	/**
	 * Opened once in the constructor; every method uses it, so no method may run after close().
	 */
	private SQLiteDatabase db;

	public SQLDataHelper(Context ctx, boolean readonly) {
		db = getDB(ctx, readonly);
	}

	public void close() {
		if (db != null) {
			db.close();
		}
	}
	
	/**
	 * Builds a fresh open-helper on each call; the helper runs onCreate the first time the
	 * database file is made, and readonly picks getReadableDatabase over getWritableDatabase.
	 */
	public static SQLiteDatabase getDB (Context ctx, boolean readonly) {
		DatabaseManager dbMgmt = new DatabaseManager(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		SQLiteDatabase db;
		if (readonly) {
			db = dbMgmt.getReadableDatabase();
		} else {
			db = dbMgmt.getWritableDatabase();
		}
		return db;
	}

	/**
	 * @param type_filter -- one of SongSource types or 0 for all sources
	 */
	public int getSongIdFromPosition(int pos, int type_filter) {
		// The "WHERE 1=1" lets each optional filter be appended as " AND ..." without tracking
		// whether it is the first condition; the _id alias is the id column that Android cursor
		// adapters expect.
		String sql = "select song_id as _id, * from songs left outer join artists on artists.artist_id = songs.artist_id left outer join albums on albums.album_id = songs.album_id " + "WHERE 1=1 ";
		if (type_filter > 0) {
			sql += (" AND songs.song_type=" + type_filter);
		}
		// LIMIT pos, 1 skips pos rows and returns one, so pos=3 yields the fourth song by
		// lowercase title; a pos past the end gives no row and the method returns 0.
		sql += (" ORDER BY lower(title) LIMIT " + pos + ", 1");
		Cursor c = db.rawQuery(sql, null);
		int id = 0;
		if (c.moveToFirst()) {
			id = c.getInt(0);
		}

		c.close();
		return id;
	}

	/**
	 * 
	 * @param song_id
	 * @return NOTE: don't forget to close the cursor!
	 */
	public Cursor getSongById(int song_id) {
		String sql = "select song_id as _id, * from songs left outer join artists on artists.artist_id = songs.artist_id left outer join albums on albums.album_id = songs.album_id WHERE song_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(song_id) });
		return c;
	}

	/**
	 * 
	 * @param fullPath
	 * @return NOTE: don't forget to close the cursor!
	 */
	public Cursor getSongByPath(String fullPath) {
		String sql = "select song_id as _id, * from songs left outer join artists on artists.artist_id = songs.artist_id left outer join albums on albums.album_id = songs.album_id WHERE file_path=?";
		Cursor c = db.rawQuery(sql, new String[] { fullPath });
		return c;
	}

	/**
	 * Returns 0 when no song has this path; getSongIdFromPlaylistPosition relies on that value.
	 */
	public int getSongIdByPath(String fullPath) {
		String sql = "select song_id as _id from songs left outer join artists on artists.artist_id = songs.artist_id left outer join albums on albums.album_id = songs.album_id WHERE file_path=?";
		Cursor c = db.rawQuery(sql, new String[] { fullPath });
		int id = 0;
		if (c.moveToFirst()) {
			id = c.getInt(0);
		}

		c.close();
		return id;
	}

	/**
	 * Playlist entries are stored by file path, so they survive this wipe and match songs again
	 * once the same paths are re-added.
	 */
	public void clearLibraryKeepPlaylists() {
		db.execSQL("DELETE FROM songs");
		db.execSQL("DELETE FROM albums");
		db.execSQL("DELETE FROM artists");
	}

	/**
	 * Returns 0 both when no artist has this exact name and when the query throws; addSong reads 0
	 * as "insert a new artist".
	 */
	public int getArtistId(String artist) {
		int id = 0;
		try {
			Cursor c = db.rawQuery("SELECT artist_id as _id, artist_id FROM artists WHERE artist_name=?", new String[] { artist });
			if (c.moveToFirst()) {
				id = c.getInt(0);
			}
			c.close();
		} catch (RuntimeException rx) {
		}
		return id;
	}

	public Cursor getArtist(int artist_id) {
		return db.rawQuery("SELECT artist_id as _id, * FROM artists WHERE artist_id = " + artist_id, null);
	}

	/**
	 * An album is found by name within one artist, so the same album name under two artists gives
	 * two album rows.
	 */
	public int getAlbumId(String album, int artist) {
		int id = 0;
		try {
			Cursor c = db.rawQuery("SELECT album_id as _id, album_id FROM albums WHERE album_name=? AND artist_id=?", new String[] { album, String.valueOf(artist) });
			if (c.moveToFirst()) {
				id = c.getInt(0);
			}
			c.close();
		} catch (RuntimeException rx) {
		}
		return id;
	}

	public Cursor getAlbum(int album_id) {
		// The inner join on artists means an album whose artist row is missing returns no row.
		return db.rawQuery("SELECT album_id as _id, * FROM albums a, artists b WHERE b.artist_id = a.artist_id AND a.album_id ="
				+ album_id, null);
	}

	public void clearParsedTable() {
		db.execSQL("DELETE FROM parsed_files");
	}

	/**
	 * Called once per song found during a scan; deleteMissingSongs later removes type-1 songs
	 * whose ids were not recorded here.
	 */
	public void addParsedId(int id) {
		db.execSQL("INSERT INTO parsed_files values(" + id + ")");
	}
	
	public int insertArtist (String artist) {
		ContentValues vals = new ContentValues();
		vals.put("artist_name", artist);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, cast here to int.
		int id = (int) db.insert("artists", null, vals);
		return id;
	}

	public int insertAlbum(String album, int artist_id) {
		ContentValues vals = new ContentValues();
		vals.put("album_name", album);
		vals.put("artist_id", artist_id);
		int id = (int) db.insert("albums", null, vals);
		return id;
	}
	
	public int addSong(Song s) {
		return addSong(s.path, s.title, s.artist, s.album, String.valueOf(s.track_num), s.song_type);		
	}
	
	/**
	 * The video id stands in as the file path, so a second add of the same video finds the
	 * existing row and returns 0 instead of inserting; new videos are stored as song type 4 with
	 * no album or track.
	 */
	public int addSong(YouTubeVideo v) {
		Cursor c = getSongByPath(v.video_id);
		int count = 0;
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		if (count == 0) {
			return addSong(v.video_id, v.song_title, v.artist, null, null, 4);
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns the new song's row id from insert; artist and album rows are looked up or created
	 * first so the song can reference them.
	 */
	public int addSong(String filename, String title, String artist, String album, String track_num, int song_type) {
		int artist_id = 0;
		int album_id = 0;
		
		if (artist != null) {
			artist_id = getArtistId(artist);
			if (artist_id == 0) {
				// note: the artist may be supplied but the album may be null
				// this is ok
				artist_id = insertArtist(artist);
			}
		} 
		
		// An album is only attached when there is a nonzero artist id, since albums are keyed by
		// name plus artist; a song with an album but no artist gets no album.
		if (artist_id != 0 && album != null && album.length() > 0) {
			album_id = getAlbumId(album, artist_id);
			if (album_id == 0) {
				album_id = insertAlbum(album, artist_id);
			}
		} 
		
		int track = 0;
		// "07" parses to 7, while "3/12" or other text throws NumberFormatException and leaves
		// track at 0, so no track_num is stored.
		if (track_num != null && track_num.length() > 0) {
			try {
				track = Integer.valueOf(track_num);
			} catch (NumberFormatException nfe) {
			}
		}
		ContentValues vals = new ContentValues();
		if (track > 0) {
			vals.put("track_num", track);
		}
		vals.put("file_path", filename);
		vals.put("title", title);
		// Only positive ids are put, so a zero or failed (-1) artist or album lookup leaves that
		// column unset in the new row.
		if (artist_id > 0) {
			vals.put("artist_id", artist_id);
		}
		
		if (album_id > 0) {
			vals.put("album_id", album_id);
		}

		vals.put("song_type", song_type);
		int id = (int) db.insert("songs", null, vals);
		return id;
	}

	public int deleteMissingSongs() {
		// Needs parsed_files filled by clearParsedTable and addParsedId first: with an empty table
		// the NOT IN test holds for every row and all type-1 songs are removed. Returns the
		// deleted row count.
		return db.delete("songs", "song_id not in (SELECT * FROM parsed_files) AND song_type = 1", null);
	}

	public Cursor getSongs() {
		return db.rawQuery("select song_id as _id, * from songs left outer join artists on artists.artist_id = songs.artist_id left outer join albums on albums.album_id = songs.album_id ORDER BY lower(artist_name), album_name, track_num", null);
	}

	public Cursor getSongsByType (int type) {
		// The formatted column reads Ana, "Rain" for artist Ana and title Rain; in SQLite || with
		// a NULL artist_name yields NULL for that row.
		return db.rawQuery("select song_id as _id, *, artist_name || ', \"' || title || '\"' as formatted from songs left outer join artists on artists.artist_id = songs.artist_id left outer join albums on albums.album_id = songs.album_id WHERE song_type = " + type + " ORDER BY lower(artist_name), title", null);
	}


	public int getSongCountByType (int type) {
		int count = 0;
		// The count is in column 0; the constant _id column only gives the cursor an id column.
		Cursor c = db.rawQuery("SELECT count(*), 1 as _id FROM songs WHERE song_type=" + type, null);
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}
	
	/**
	 * Returns 0 when the song is missing or the query throws.
	 */
	public int getSongTypeById (int id) {
		int type = 0;
		try {
			Cursor c = db.rawQuery("SELECT song_id as _id, song_type FROM songs WHERE song_id=?", new String[] { String.valueOf(id)});
			if (c.moveToFirst()) {
				type = c.getInt(c.getColumnIndexOrThrow("song_type"));
			}
			c.close();
		} catch (RuntimeException rx) {
		}
		return type;
	}
	
	public void deleteSongFromLibrary(int id) {
		db.execSQL("DELETE FROM songs WHERE song_id = " + id);
	}

	/**
	 * Returns songs in random order, optionally filtered by artist and album.
	 * @param type_filter - one of the SongSourceOptions constants or 0 for all types
	 */
	public Cursor getRandomSongs (int artist_id, int album_id, int type_filter) {
		return getRandomSongs(artist_id, album_id, type_filter, 0);
	}
	
	public Cursor getRandomSongs (int artist_id, int album_id, int type_filter, int limit) {
		return getRandomSongs(artist_id, album_id, type_filter, limit, null);
	}
	
	/**
	 * For album KEY_UNLABELED_ALBUM_ID the query keeps songs with no album and also adds an artist
	 * test even when artist_id is not positive, so artist 5 with that sentinel gives artist 5's
	 * songs that have no album. Each excluded id adds one "!=" condition; a limit of 0 or less
	 * returns every match.
	 */
	public Cursor getRandomSongs (int artist_id, int album_id, int type_filter, int limit, int[] songIdsToExclude) {
		
		String sql = "select song_id as _id, * from songs left outer join artists on artists.artist_id = songs.artist_id left outer join albums on albums.album_id = songs.album_id " + "WHERE 1=1";
		if (album_id > 0) {
			sql += " AND albums.album_id=" + album_id;
		} else if (album_id == KEY_UNLABELED_ALBUM_ID) {
			sql += " AND songs.album_id IS NULL ";
		}
		
		if (artist_id > 0 || album_id == KEY_UNLABELED_ALBUM_ID) {
			sql += " AND artists.artist_id=" + artist_id;
		}
		if (type_filter > 0) {
			sql += (" AND songs.song_type=" + type_filter);
		}
		
		if (songIdsToExclude != null && songIdsToExclude.length > 0) {
			for (int i = 0; i < songIdsToExclude.length; i++) {
				sql += " AND songs.song_id != " + songIdsToExclude[i] + " ";
			}
		}
		
		sql += " ORDER BY random()";
		
		if (limit > 0) {
			sql += " LIMIT " + limit;
		}

		return db.rawQuery(sql, null);
	}
	
	/**
	 * Uses the same filters as getRandomSongs, but copies matching file paths straight into
	 * playlist_songs in one INSERT ... SELECT, so nothing passes through a cursor; ORDER BY
	 * random() with LIMIT picks which random songs go in.
	 */
	public void addRandomSongsToPlaylist (int playlist_id, int artist_id, int album_id, int type_filter, int limit, int[] songIdsToExclude) {
		
		String sql = "INSERT INTO playlist_songs (playlist_id, song_path) ";
		sql += "select " + playlist_id + ", file_path from songs left outer join artists on artists.artist_id = songs.artist_id left outer join albums on albums.album_id = songs.album_id " + "WHERE 1=1"; 
		if (album_id > 0) {
			sql += " AND albums.album_id=" + album_id;
		} else if (album_id == KEY_UNLABELED_ALBUM_ID) {
			sql += " AND songs.album_id IS NULL ";
		}
		
		if (artist_id > 0 || album_id == KEY_UNLABELED_ALBUM_ID) {
			sql += " AND artists.artist_id=" + artist_id;
		}
		if (type_filter > 0) {
			sql += (" AND songs.song_type=" + type_filter);
		}
		
		if (songIdsToExclude != null && songIdsToExclude.length > 0) {
			for (int i = 0; i < songIdsToExclude.length; i++) {
				sql += " AND songs.song_id != " + songIdsToExclude[i] + " ";
			}
		}
		
		sql += " ORDER BY random()";
		
		if (limit > 0) {
			sql += " LIMIT " + limit;
		}

		Log.d("PelvaZo", sql);
		db.execSQL(sql);
	}
	
	public Cursor getSongs(int artist_id, int album_id) {
		return getSongs (artist_id, album_id, 0);
	}

	/**
	 * Same filters and ordering as the five-argument getSongs but returns only song ids, using the
	 * songs table's own columns without joins.
	 */
	public Cursor getSongIDs(int artist_id, int album_id, int type_filter, String filter, boolean random) {
		String sql = "SELECT song_id as _id FROM songs WHERE 1=1 ";
		if (album_id > 0) {
			sql += " AND album_id=" + album_id;
		}
		if (artist_id > 0) {
			sql += " AND artist_id=" + artist_id;
		}
		if (album_id == KEY_UNLABELED_ALBUM_ID) {
			sql += " AND album_id IS NULL ";
		}
		if (type_filter > 0) {
			sql += (" AND song_type=" + type_filter);
		}
		if (filter != null) {
			sql += " AND title like ?";
		}
		// With neither id positive the list sorts by lowercase title; the unlabeled sentinel is
		// negative, so artist 0 with KEY_UNLABELED_ALBUM_ID also sorts by title, while any
		// positive artist or album sorts by artist, album, then track.
		if (random) {
			sql += " ORDER BY random()";
		} else if (artist_id <= 0 && album_id <= 0) {
			sql += " ORDER BY lower(title)";
		} else {
			sql += " ORDER BY artist_id, album_id, track_num";
		}

		// The filter is wrapped in % so LIKE matches it anywhere in the title: "love" matches
		// "Lovely Day".
		return db.rawQuery(sql, filter != null ? new String[] { "%" + filter + "%" } : null);
	}

	public Cursor getSongs(int artist_id, int album_id, int type_filter, String filter, boolean random) {
		String sql = "select song_id as _id, * from songs left outer join artists on artists.artist_id = songs.artist_id left outer join albums on albums.album_id = songs.album_id " + "WHERE 1=1 ";
		if (album_id > 0) {
			sql += " AND albums.album_id=" + album_id;
		}
		if (artist_id > 0) {
			sql += " AND artists.artist_id=" + artist_id;
		}
		if (album_id == KEY_UNLABELED_ALBUM_ID) {
			sql += " AND songs.album_id IS NULL ";
		}

		if (type_filter > 0) {
			sql += (" AND songs.song_type=" + type_filter);
		}
		if (filter != null) {
			sql += " AND songs.title like ?";
		}
		if (random) {
			sql += " ORDER BY random()";
		} else if (artist_id <= 0 && album_id <= 0) {
			sql += " ORDER BY lower(title)";
		} else {
			sql += " ORDER BY songs.artist_id, songs.album_id, track_num";
		}

		return db.rawQuery(sql, filter != null ? new String[] { "%" + filter + "%" } : null);
	}

	public Cursor getSongs(int artist_id, int album_id, int type_filter) {
		return getSongs(artist_id, album_id, type_filter, null, false);
	}

	public Cursor getSongs(int artist_id, int album_id, int type_filter, String filter) {
		return getSongs(artist_id, album_id, type_filter, filter, false);
	}

	/**
	 * Lists every artist, including any with no songs left, sorted case-insensitively.
	 */
	public Cursor getArtists() {
		return db.rawQuery("SELECT artist_id as _id, * FROM artists order by lower(artist_name) ASC", null);
	}
	
	public Cursor getArtists(String constraint) {
		return db.rawQuery("SELECT artist_id as _id, * FROM artists WHERE lower(artist_name) like ? order by lower(artist_name) ASC", new String[] {"%" + constraint + "%"});
	}

	public Cursor getArtistsByType (int type) {
		// Keeps only artists who have at least one song of the given type.
		return db.rawQuery("SELECT artist_id as _id, * FROM artists WHERE artist_id in (SELECT DISTINCT artist_id FROM songs WHERE song_type=" + type + ") order by lower(artist_name) ASC", null);
	}

	/**
	 * The inner join drops albums whose artist row is missing; artist_id 0 or less lists the
	 * albums of every artist.
	 */
	public Cursor getAlbums(int artist_id) {
		if (artist_id > 0) {
			return db.rawQuery(
					"SELECT al.album_id as _id, al.album_name as album_name, al.*, ar.artist_name as artist_name FROM albums al, artists ar WHERE ar.artist_id=al.artist_id AND al.artist_id="
							+ artist_id + " ORDER BY lower(al.album_name) ASC", null);
		}
		return db.rawQuery("SELECT al.album_id as _id, al.album_name as album_name, al.*, ar.artist_name as artist_name FROM albums al, artists ar WHERE ar.artist_id=al.artist_id ORDER BY lower(album_name) ASC", null);
	}

	/**
	 * Same as getAlbums but leaves out albums named '<unknown>'.
	 */
	public Cursor getKnownAlbums(int artist_id) {
		if (artist_id > 0) {
			return db.rawQuery(
					"SELECT al.album_id as _id, al.album_name as album_name, al.*, ar.artist_name as artist_name FROM albums al, artists ar WHERE ar.artist_id=al.artist_id AND al.artist_id="
							+ artist_id + " AND album_name <> '<unknown>' ORDER BY lower(al.album_name) ASC", null);
		}
		return db.rawQuery("SELECT al.album_id as _id, al.album_name as album_name, al.*, ar.artist_name as artist_name FROM albums al, artists ar WHERE ar.artist_id=al.artist_id AND album_name <> '<unknown>' ORDER BY lower(album_name) ASC", null);
	}

	public Cursor getKnownAlbums(int artist_id, String filter) {
		if (artist_id > 0) {
			return db.rawQuery("SELECT al.album_id as _id, al.album_name as album_name, al.*, ar.artist_name as artist_name FROM albums al, artists ar WHERE ar.artist_id=al.artist_id AND al.artist_id="
					+ artist_id + " AND album_name <> '<unknown>' AND album_name like ? ORDER BY lower(al.album_name) ASC", new String[] { "%" + filter + "%" });
		}
		return db.rawQuery("SELECT al.album_id as _id, al.album_name as album_name, al.*, ar.artist_name as artist_name FROM albums al, artists ar WHERE ar.artist_id=al.artist_id AND album_name <> '<unknown>' AND album_name like ? ORDER BY lower(album_name) ASC", new String[] { "%" + filter + "%" });
	}

	/**
	 * Returns songs with no album; the title sort is only added when artist_id is positive, so the
	 * full list comes back in whatever order SQLite returns.
	 */
	public Cursor getUnlabledSongs(int artist_id) {
		String sql = "select song_id as _id, * from songs left outer join artists on artists.artist_id = songs.artist_id WHERE songs.album_id IS NULL";
		if (artist_id > 0) {
			sql += " AND songs.artist_id = " + artist_id;
			sql += " ORDER BY lower(songs.title)";
		}
		return db.rawQuery(sql, null);
	}

	public Cursor getPlaylists(int type) {
		String sql = "SELECT playlist_id as _id, * from playlists";
		if (type > 0) {
			// The type is a bit mask: type 3 matches playlists whose type shares bit 1 or bit 2,
			// and 0 returns all playlists.
			sql += " WHERE (playlist_type & " + type + ") > 0";
		}
		sql += " ORDER BY lower(playlist_name)";
		return db.rawQuery(sql, null);
	}

	/**
	 * Returns -1 when the playlist does not exist.
	 */
	public int getPlaylistType(int playlist_id) {
		Cursor c = db.rawQuery("SELECT playlist_id as _id, playlist_type FROM playlists WHERE playlist_id = " + playlist_id, null);
		int playlistType = -1;
		if (c.moveToFirst()) {
			playlistType = c.getInt(1);
		}
		c.close();
		return playlistType;
	}

	public String getPlaylistName(int playlist_id) {
		Cursor c = db.rawQuery("SELECT playlist_id as _id, playlist_name FROM playlists WHERE playlist_id = " + playlist_id, null);
		String strTemp = null;
		if (c.moveToFirst()) {
			strTemp = c.getString(1);
		}
		c.close();
		return strTemp;
	}

	/**
	 * Returns null when the playlist is missing; playlist_path must hold a value, since new File
	 * throws on a null path.
	 */
	public File getPlaylistFile(int playlist_id) {
		Cursor c = db.rawQuery("SELECT playlist_id as _id, playlist_path FROM playlists WHERE playlist_id = " + playlist_id, null);
		File f = null;
		if (c.moveToFirst()) {
			f = new File(c.getString(1));
		}
		c.close();
		return f;
	}

	/**
	 * When name is null no name column is set, so the row gets whatever default the schema gives
	 * playlist_name.
	 */
	public int createPlaylist(String name, int type) {
		ContentValues vals = new ContentValues();
		vals.put("playlist_type", type);
		if (name != null) {
			vals.put("playlist_name", name);
		}
		return (int) db.insert("playlists", null, vals);
	}

	public int createPlaylist(String name, int type, String path) {
		ContentValues vals = new ContentValues();
		vals.put("playlist_type", type);
		if (name != null) {
			vals.put("playlist_name", name);
		}
		vals.put("playlist_path", path);
		return (int) db.insert("playlists", null, vals);
	}

	public int addSongToPlaylist(int playlist, String song_path) {
		ContentValues vals = new ContentValues();
		vals.put("playlist_id", playlist);
		vals.put("song_path", song_path);
		return (int) db.insert("playlist_songs", null, vals);
	}

	/**
	 * Returns an empty string when no song has this id.
	 */
	public String getSongPathById(int song) {
		Cursor c = getSongById(song);
		String song_path = "";
		if (c.moveToFirst()) {
			song_path = c.getString(c.getColumnIndexOrThrow("file_path"));
		}
		c.close();
		return song_path;
	}	

	public int deleteSongFromPlaylist(int playlist, int song) {
		// Playlist rows are keyed by path, so the id is turned into a path first; every entry of
		// this song in the playlist is removed and the count is returned.
		String song_path = getSongPathById(song);
		return db.delete("playlist_songs", "playlist_id = ? AND song_path = ?", new String[] { String.valueOf(playlist), song_path });
	}
	
	public Cursor getSongsFromPlaylist(int playlist) {
		return getSongsFromPlaylist(playlist, null, false);
	}

	public Cursor getSongsFromPlaylist(int playlist, String filter, boolean random) {
		// The WHERE on playlist_songs keeps only matched rows, so the join acts as an inner join:
		// library songs not in the playlist are dropped, a path listed twice appears twice, and
		// entries whose path has no song row do not appear.
		String sql = "SELECT songs.song_id as _id, * from songs left outer join artists on artists.artist_id = songs.artist_id left outer join albums on albums.album_id = songs.album_id left outer join playlist_songs ON playlist_songs.song_path = songs.file_path WHERE playlist_songs.playlist_id=" + playlist;
		if (filter != null) {
			sql += " AND songs.title like ?";
		}
		if (random) {
			sql += " ORDER BY random()";
		} else {
			sql += " ORDER BY playlist_song_id";
		}
		return db.rawQuery(sql, filter != null ? new String[] { "%" + filter + "%" } : null);
	}

	public Cursor getSongsFromPlaylist(int playlist_id, String filter) {
		return getSongsFromPlaylist(playlist_id, filter, false);
	}

	public int getPlaylistSongCount(int playlist_id) {
		int count = 0;
		Cursor c = db.rawQuery("SELECT count(*), 1 as _id FROM playlist_songs WHERE playlist_id=" + playlist_id, null);
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

	/**
	 * 
	 * @param playlist
	 * @param pos
	 * @return 0 if not found, the song_id otherwise
	 */
	public int getSongIdFromPlaylistPosition(int playlist, int pos) {
		// Takes the entry at offset pos in playlist_song_id order and maps its path back to a song
		// id; returns 0 if pos is past the end or the path is not in the library.
		String sql = "SELECT playlist_song_id as _id, playlist_id, song_path FROM playlist_songs WHERE playlist_songs.playlist_id=" + playlist;
		sql += (" ORDER BY playlist_song_id LIMIT " + pos + ", 1");
		Cursor c = db.rawQuery(sql, null);
		String path = null;
		if (c.moveToFirst()) {
			path = c.getString(c.getColumnIndexOrThrow("song_path"));
		}
		c.close();
		return path == null ? 0 : getSongIdByPath(path);
	}

	public int deletePlaylistsByType(int type) {
		// Entries are deleted before their playlists, since the subquery needs the playlist rows
		// to find them; the return value counts playlists only.
		db.execSQL("DELETE FROM playlist_songs WHERE playlist_id in (SELECT playlist_id FROM playlists WHERE playlist_type & " + type + " > 0)");
		return db.delete("playlists", "playlist_type & " + type + " > 0", null);
	}

	public int deletePlaylistsById(int id) {
		db.delete("playlist_songs", "playlist_id=" + id, null);
		return db.delete("playlists", "playlist_id=" + id, null);
	}

	public int addLyricsToDatabase(int songId, String xmlData) {
		// Removes this song's lyrics in every language, then inserts a row with no language value.
		db.execSQL("DELETE FROM lyrics WHERE song_id = " + songId);
		ContentValues vals = new ContentValues();
		vals.put("song_id", songId);
		vals.put("lyricXml", xmlData);
		int id = (int) db.insert("lyrics", null, vals);
		return id;
	}

	public String getLyricsFromDatabase(int songId) {
		return getLyricsFromDatabase(songId, null);
	}
	
	public String getLyricsFromDatabase(int songId, String language_code) {
		String sOut = null;
		String sql = "SELECT lyricXml FROM lyrics WHERE song_id = " + songId;
		Cursor c;
		// A blank or null language_code matches only rows whose language IS NULL, the rows
		// addLyricsToDatabase writes when the schema gives language no default.
		if (language_code != null && language_code.trim().length() > 0) {
			c = db.rawQuery(sql + " AND language = ?", new String[] {language_code});
		} else {
			c = db.rawQuery(sql + " AND language IS NULL", null);
		}
		if (c.moveToFirst())
			sOut = c.getString(c.getColumnIndexOrThrow("lyricXml"));
		c.close();
		return sOut;
	}

	public int getAlbumCount(int artist_id) {
		// DISTINCT keeps NULL as one value, so an artist whose songs have no album counts one
		// extra album.
		Cursor c = db.rawQuery("SELECT DISTINCT album_id FROM songs WHERE artist_id = " + artist_id, null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	public void deleteLocalSongs () {
		db.execSQL("DELETE FROM songs WHERE song_type = 1");
		// Runs after removing local songs so artists and albums left with no songs are removed
		// too.
		pruneLibrary();
	}
	
	public void pruneLibrary () {
		// The IS NOT NULL is needed: one NULL in a NOT IN list makes the test never true, and
		// nothing would be deleted.
		db.execSQL("DELETE FROM artists WHERE artist_id not in (SELECT DISTINCT artist_id FROM songs WHERE artist_id IS NOT NULL)");
		db.execSQL("DELETE FROM albums WHERE album_id not in (SELECT DISTINCT album_id FROM songs WHERE album_id IS NOT NULL)");
	}

	public Cursor rawQuery (String sql) {
		return db.rawQuery(sql, null);
	}

	public void dropTable(String table) {
		db.execSQL("DROP table " + table);
	}

	/**
	 * Open-helper that builds the schema from the asset script when the database file is first
	 * created.
	 */
	private static class DatabaseManager extends SQLiteOpenHelper {

		private Context mCtx = null;

		protected DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			mCtx = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			try {
				try {
					// schema script from assets, statements separated by ';'
					InputStream is = mCtx.getAssets().open("pelvazo.sql");
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();
					String[] commands = new String(buffer).split(";");
					for (String s : commands) {
						String c = s.replace("\n", "");
						if ((c.length() > 0) && !c.startsWith("#"))
							db.execSQL(c);
					}

				} catch (FileNotFoundException fx) {
				}
			} catch (IOException iox) {
				Log.e("PelvaZo", iox.toString());
			}

		}

		/**
		 * Does nothing, so a raised DATABASE_VERSION keeps the existing tables.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
