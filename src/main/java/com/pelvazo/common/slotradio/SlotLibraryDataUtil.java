package com.pelvazo.common.slotradio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.db.DatabaseManager;
import com.pelvazo.common.db.JarResDBManagerHelper;
import com.pelvazo.common.model.Song;

/**
 * This class works with the SQLite creation and retrieval of the slot library data
 */
public class SlotLibraryDataUtil {

	// Path to sqlite database. If this is null, the built-in mechanism for retrieving the db is used.
	public static String DB_PATH = null;
	/**
	 * Changing the name or version points the built-in manager at a different or upgraded database
	 * file.
	 */
	private static final String DATABASE_NAME = "slotradio_library";
	private static final int DATABASE_VERSION = 1;

	// =======================================================================
	// privates

	private static final String[] COLS_SONGS = new String[] {
		"id", "channel_index", "pos", "artist", "title", "album"
	};

	private static final String[] COLS_CHANNELS = new String[] {
        "channel_index", "name"
	};

    private static final String COL_SONG_ID = "id";
    private static final String COL_SONG_TITLE = "title";
    private static final String COL_SONG_ARTIST = "artist";
    private static final String COL_SONG_ALBUM = "album";
    private static final String COL_SONG_CHAN_INX = "channel_index";
    private static final String COL_SONG_POS = "pos";
    private static final String COL_CHANNEL_INDEX = "channel_index";
    private static final String COL_CHANNEL_NAME = "name";

	// =======================================================================
	// Public generic methods

	/**
	 * Gets the database, either from the built-in location or from DB_PATH.
	 * Take caution in using this and closing the database after use.
	 */
	public static SQLiteDatabase getDB(Context ctx, boolean readonly) {
		SQLiteDatabase db;
		// A non-null DB_PATH bypasses DatabaseManager entirely, so no helper creation or upgrade
		// runs on that file.
		if (DB_PATH == null) {
			DatabaseManager dbMgmt = new DatabaseManager(ctx, DATABASE_NAME, null,
									    DATABASE_VERSION, new JarResDBManagerHelper());
			if (readonly) {
				db = dbMgmt.getReadableDatabase();
			} else {
				db = dbMgmt.getWritableDatabase();
			}		
		} else {
			// A flag of 0 opens read-write and does not create the file, so DB_PATH must name an
			// existing database.
			db = SQLiteDatabase.openDatabase(DB_PATH, null, readonly ? SQLiteDatabase.OPEN_READONLY : 0);	
		}

		return db;
	}
	
	public static void clearAllRecords(Context ctx) {
		SQLiteDatabase db = SlotLibraryDataUtil.getDB(ctx, false);
		// The "1=1" clause makes delete remove every row; both tables are emptied but not in one
		// transaction.
		db.delete("channels", "1=1", null);
		db.delete("songs", "1=1", null);
		db.close();
	}
	
	// =======================================================================
	// public CHANNEL static methods

	/** Gets the channel with the given index, or null if not found */
	public static SlotRadioChannel getChannel(Context ctx, int channel) {
		SQLiteDatabase db = SlotLibraryDataUtil.getDB(ctx, true);
		// The index is concatenated into the SQL, which is only safe because it is an int.
		Cursor c = db.query("channels", COLS_CHANNELS, COL_CHANNEL_INDEX + " = " + channel, null, null, null, null);
		SlotRadioChannel chan = null;
		if (c != null) {
			if (c.moveToFirst()) {
				// Only the first matching row is used; the index is taken from the argument rather
				// than the row.
				chan = new SlotRadioChannel(channel, c.getString(c.getColumnIndexOrThrow(COL_CHANNEL_NAME)));
			}
			c.close();
		}
		db.close();
		return chan;
	}

	/**
	 * Return the number of channels using a raw query
	 */
	public static int getNumberChannels(Context ctx) {
		SQLiteDatabase db = SlotLibraryDataUtil.getDB(ctx, true);
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM channels", null);
		// Stays 0 when the cursor is null or empty, which SlotRadioLibrary treats as an invalid
		// library.
		int count = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
			c.close();
		}
		db.close();
		return count;
	}

	public static SlotRadioChannel[] getAllChannels(Context ctx) {
		SQLiteDatabase db = SlotLibraryDataUtil.getDB(ctx, true);
		Cursor c = db.rawQuery("SELECT * FROM channels ORDER BY channel_index", null);
		// Returns null only if the cursor is null; an empty table yields a zero-length array.
		SlotRadioChannel[] chans = null;
		if (c != null) {
			// Sized from the row count so the moveToNext loop fills every slot exactly once.
			chans = new SlotRadioChannel[c.getCount()];
			int i = 0;
			while (c.moveToNext()) {
				chans[i++] = new SlotRadioChannel(c.getInt(c.getColumnIndexOrThrow(COL_CHANNEL_INDEX)),
												  c.getString(c.getColumnIndexOrThrow(COL_CHANNEL_NAME)));
			}
			c.close();
		}
		db.close();
		return chans;
	}

	// =======================================================================
	// public SONG static methods

	public static long getSongId(Context ctx, int chan, int pos) {
		SQLiteDatabase db = SlotLibraryDataUtil.getDB(ctx, true);
		Cursor c = db.rawQuery(
				"SELECT id FROM songs WHERE channel_index=" + chan +
				" AND pos=" + pos, null);
        // 0 means no row was found for this channel and position.
        long id = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                id = c.getLong(0);
            }
            c.close();
        }
		db.close();
		return id;
	}
	
	/**
	 * Gets the song at the given channel index and position (0 or 1).
	 * @param chan channel index
	 * @param pos position within the channel
	 * @return song, or null if not found
	 */
	public static Song getSong(Context ctx, int chan, int pos) {
		SQLiteDatabase db = SlotLibraryDataUtil.getDB(ctx, true);
		Cursor c = db.rawQuery("SELECT * FROM songs WHERE channel_index=" + chan +
				" AND pos=" + pos, null);
		Song s = null;
		if (c != null) {
			if (c.moveToFirst()) {
				s = new Song();
				s.artist = c.getString(c.getColumnIndexOrThrow(COL_SONG_ARTIST));
				s.album = c.getString(c.getColumnIndexOrThrow(COL_SONG_ALBUM));
				s.title = c.getString(c.getColumnIndexOrThrow(COL_SONG_TITLE));
				// song_id is read as an int although the column is fetched as a long elsewhere, so
				// large ids would truncate.
				s.song_id = c.getInt(c.getColumnIndexOrThrow(COL_SONG_ID));
				// Every song loaded from this library is tagged with type 32, both here and in
				// getAllSongs.
				s.song_type = Song.TYPE_SLOTRADIO;
			}
			c.close();
		}
		db.close();
		return s;
	}

	/**
	 * Each channel is inserted separately with no transaction; insert failures are not checked.
	 */
	public static void insertChannels(Context ctx, SlotRadioChannel[] chans) {
		SQLiteDatabase db = SlotLibraryDataUtil.getDB(ctx, false);
		for (int i = 0; i < chans.length; i++) {
			ContentValues cv = new ContentValues();
			cv.put("channel_index", chans[i].channel_index);
			cv.put("name", chans[i].channel_name);
			db.insert("channels", null, cv);
		}
		db.close();
	}

	/**
	 * Caller owns the database and must keep it open and close it; the id column is left for the
	 * database to assign.
	 */
	public static long insertSong(SQLiteDatabase db, int chan, int pos, Song s) {
		ContentValues cv = new ContentValues();
		cv.put(COL_SONG_POS, pos);
		cv.put(COL_SONG_CHAN_INX, chan);
		cv.put(COL_SONG_ALBUM, s.album);
		cv.put(COL_SONG_ARTIST, s.artist);
		cv.put(COL_SONG_TITLE, s.title);
		// Returns the new row id, or -1 if the insert failed.
		return db.insert("songs", null, cv);
	}

	/**
	 * Use with caution - this assumes the provided channelIndex exists and will blow away the song records for it
	 */
	public static void deleteSongsForChannel(Context ctx, int channelIndex) {
		SQLiteDatabase db = SlotLibraryDataUtil.getDB(ctx, false);
		db.delete("songs", COL_SONG_CHAN_INX + "=" + channelIndex, null);
		db.close();		
	}

	public static Song[] getAllSongs(Context ctx) {
		SQLiteDatabase db = SlotLibraryDataUtil.getDB(ctx, true);
		Cursor c = db.rawQuery("SELECT * FROM songs", null);
		Song[] s = null;
		if (c != null) {
			// Array length equals the row count so every song row gets a slot.
			int N = c.getCount();
			s = new Song[N];
			int i = 0;
			while (c.moveToNext()) {
				Song song = new Song();
				song.artist = c.getString(c.getColumnIndexOrThrow(COL_SONG_ARTIST));
				song.album = c.getString(c.getColumnIndexOrThrow(COL_SONG_ALBUM));
				song.title = c.getString(c.getColumnIndexOrThrow(COL_SONG_TITLE));
				song.song_id = c.getInt(c.getColumnIndexOrThrow(COL_SONG_ID));
				song.song_type = Song.TYPE_SLOTRADIO;
				s[i++] = song;
			}			
			c.close();
		}
		db.close();
		return s;
	}

	public static void dumpChannel(Context ctx, final int playlist_id, final String name) {
	}
	

}
