/*
 * Records and reads tag-edit history in the local tags_history SQLite database. A caller opens the
 * database first; addSession then stores a sessions row with its changes rows in one transaction
 * and remembers the new session id, which addTrackToSession uses to attach tracks rows. The
 * getHistoryBy methods list album, artist or song sessions newest first, and getChangeInfo loads
 * the changes for one of those sessions. Every method returns false or null while the database is
 * not open.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.db.DatabaseManager;
import com.pelvazo.common.db.JarResDBManagerHelper;

import java.util.ArrayList;

public class HistoryDBManager {
	/**
	 * Stored in sessions.entity_type and matched by the literals 0, 1 and 2 in the three
	 * getHistoryBy queries.
	 */
	public static final int TYPE_ALBUM=0, TYPE_ARTIST=1, TYPE_SONG=2;
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "tags_history";
	
	private SQLiteDatabase mDb;
	/**
	 * Id of the last session that addSession inserted, or -1 if that insert failed;
	 * addTrackToSession reads it.
	 */
	private long mSessionId;
	
	public HistoryDBManager() { }
	
	public boolean openDatabase(Context ctx, boolean readonly) {
		// If the database is already open this returns true without reopening, so the readonly
		// flag of a later call is ignored until closeDatabase.
		if (mDb != null) {
			return true;
		}
		
		if (ctx == null) {
			return false;
		}
		
		DatabaseManager dbMgmt = new DatabaseManager(
				ctx, DATABASE_NAME, null, DATABASE_VERSION, new JarResDBManagerHelper());
		if (readonly) {
			mDb = dbMgmt.getReadableDatabase();
		} else {
			mDb = dbMgmt.getWritableDatabase();
		}
		return mDb != null;
	}
	
	public void closeDatabase() {
		if (mDb != null) {
			mDb.close();
		}
		// Clearing the field lets a later openDatabase open a fresh connection.
		mDb = null;
	}
	
	public boolean addSession(String artist, String album, String song, int entityId, int entityType, ArrayList<ChangedField> changedFields) {
		if (changedFields == null) {
			return false;
		}
		if (mDb == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		if (album != null) {values.put("album", album);}
		if (artist != null) {values.put("artist", artist);}
		if (song != null) {values.put("song", song);}
		// Stored as whole seconds since the epoch, truncated to int to match the int datetime the
		// readers use.
		values.put("datetime", (int)(System.currentTimeMillis() / 1000));
		values.put("entity_id", entityId);
		values.put("entity_type", entityType);
		// Every insert runs in one transaction; an early endTransaction without
		// setTransactionSuccessful rolls back the session row and any changes already added, so no
		// half-written session remains.
		mDb.beginTransaction();
		mSessionId = mDb.insert("sessions", null, values);
		
		if (mSessionId != -1) {
			for (ChangedField changedField: changedFields) {
				values.clear();
				values.put("session_id", mSessionId);
				// Null values become empty strings; only the values and field type are stored, not
				// the ChangedField id.
				values.put("old_value", changedField.getOldValue() == null ? "" : changedField.getOldValue());
				values.put("new_value", changedField.getNewValue() == null ? "" : changedField.getNewValue());
				values.put("field_type", changedField.getType());
				if (mDb.insert("changes", null, values) == -1) {
					mDb.endTransaction();
					return false;
				}
			}
		} else {
			mDb.endTransaction();
			return false;
		}
		
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		return true;
	}

	public ArrayList<HistoryAlbumInfo> getHistoryByAlbum(int albumId) {
		if (mDb == null) {
			return null;
		}
		ArrayList<HistoryAlbumInfo> res = null;
		String sql = "SELECT sessions._id, sessions.datetime, sessions.artist, sessions.album" +
					" FROM sessions" +
					" WHERE sessions.entity_type=0" +
						(albumId == 0 ? "" : " AND sessions.entity_id=" + albumId) +
					" GROUP BY sessions._id" +
					" ORDER BY sessions.datetime DESC";
		Cursor c = mDb.rawQuery(sql, null);
		// Returns null, not an empty list, when no session matches; the column indexes follow the
		// SELECT order.
		if (c != null) {
			if (c.moveToFirst()) {
				res = new ArrayList<HistoryAlbumInfo>();
				do
				{
					HistoryAlbumInfo hai = new HistoryAlbumInfo();
					hai.setSessionId(c.getLong(0));
					hai.setDatetime(c.getInt(1));
					hai.setArtist(c.getString(2));
					hai.setAlbum(c.getString(3));
					
					res.add(hai);
				} while (c.moveToNext());
			}
			c.close();
		}
		return res;
	}
	
	public ArrayList<HistoryArtistInfo> getHistoryByArtist(int artistId) {
		if (mDb == null) {
			return null;
		}
		ArrayList<HistoryArtistInfo> res = null;
		String sql = "SELECT sessions._id, sessions.datetime, sessions.artist" +
					" FROM sessions" +
					" WHERE sessions.entity_type=1" +
						(artistId == 0 ? "" : " AND sessions.entity_id=" + artistId) +
					" GROUP BY sessions._id" +
					" ORDER BY sessions.datetime DESC";
		Cursor c = mDb.rawQuery(sql, null);
		if (c != null) {
			if (c.moveToFirst()) {
				res = new ArrayList<HistoryArtistInfo>();
				do
				{
					HistoryArtistInfo hai = new HistoryArtistInfo();
					hai.setSessionId(c.getLong(0));
					hai.setDatetime(c.getInt(1));
					hai.setArtist(c.getString(2));
					
					res.add(hai);
				} while (c.moveToNext());
			}
			c.close();
		}
		return res;
	}
	
	public ArrayList<HistorySongInfo> getHistoryBySong(int songId) {
		if (mDb == null) {
			return null;
		}
		ArrayList<HistorySongInfo> res = null;
		String sql = "SELECT sessions._id, sessions.datetime, sessions.artist, sessions.album, sessions.song" +
					" FROM sessions" +
					" WHERE sessions.entity_type=2" +
						(songId == 0 ? "" : " AND sessions.entity_id=" + songId) +
					" GROUP BY sessions._id" +
					" ORDER BY sessions.datetime DESC";
		Cursor c = mDb.rawQuery(sql, null);
		if (c != null) {
			if (c.moveToFirst()) {
				res = new ArrayList<HistorySongInfo>();
				do
				{
					HistorySongInfo hai = new HistorySongInfo();
					hai.setSessionId(c.getLong(0));
					hai.setDatetime(c.getInt(1));
					hai.setArtist(c.getString(2));
					hai.setAlbum(c.getString(3));
					hai.setSong(c.getString(4));
					
					res.add(hai);
				} while (c.moveToNext());
			}
			c.close();
		}
		return res;
	}
	
	public HistoryChangeInfo getChangeInfo(long sessionId) {
		if (mDb == null) {
			return null;
		}
		HistoryChangeInfo res = null;
		String sql = "SELECT _id, old_value, new_value, field_type" +
					" FROM changes" +
					" WHERE session_id=" + sessionId +
					" ORDER BY field_type ASC";
		Cursor c = mDb.rawQuery(sql, null);
		if (c != null) {
			if (c.moveToFirst()) {
				res = new HistoryChangeInfo();
				res.setSessionId(sessionId);
				do
				{
					res.add(c.getString(1), c.getString(2), c.getInt(3), c.getLong(0));
				} while (c.moveToNext());
			}
			c.close();
		}
		return res;
	}
	
	public boolean addTrackToSession(String data) {
		// Needs a successful addSession on this instance first, since the session id that call set
		// is what links the new tracks row.
		if (mDb == null || mSessionId <= 0 || data == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("session_id", mSessionId);
		values.put("data", data);
		return mDb.insert("tracks", null, values) != -1;
	}
}
