/*
 * Caches song history records as rows of one SQLite table and converts between ResponseHolder
 * objects and column values. A single DatabaseManager is created lazily under the class lock and
 * shared by all callers until close() drops it. getDb opens a writable database from that manager
 * and yields null if opening fails, which insertItem, clearCache and getElementsCursor check for.
 * Rows are written through createContentValues and read back with fillResponceHolder, whose
 * columns match those from getSelectFiedls; reshares info travels as a serialized blob both ways.
 */
package com.pelvazo.lyricplayer.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;
import com.pelvazo.common.db.DatabaseManager;
import com.pelvazo.common.db.ResRawDBManagerHelper;
import com.pelvazo.common.db.SQLiteCursorLoader;
import com.pelvazo.common.twapi.model.ResharesInfo;
import com.pelvazo.common.twapi.parser.RecentPlayCountParser.ResponseHolder;

import java.io.IOException;
import java.util.List;

public class SongHistoryDb {
    public static final String TABLE_NAME = "song_history_cache";
    public static final int DB_VERSION = 2;

    /**
     * Null until the first getDbMgr call and again after close(), so the next getDbMgr builds a
     * fresh manager.
     */
    private static DatabaseManager mDBMgr = null;

    public static void close() {
        if (mDBMgr != null) {
            mDBMgr.close();
            mDBMgr = null;
        }
    }

    public static SQLiteOpenHelper getDbMgr(Context context) {
        synchronized (SongHistoryDb.class) {
            if (null == mDBMgr) {
                Log.d("SongHistoryDb::getDbMgr: creating manager");
                // The database file is named after TABLE_NAME, and only the Context of the call
                // that creates the manager reaches it; Contexts passed later are ignored here.
                mDBMgr = new DatabaseManager(context, TABLE_NAME, null,
                        DB_VERSION, new ResRawDBManagerHelper(context));
            }
        }
        return mDBMgr;
    }

    /**
     * Always asks for a writable database, so readOnly has no effect. A failure is logged and null
     * is returned, so callers must check for null.
     */
    public static SQLiteDatabase getDb(Context ctx, boolean readOnly) {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbMgmt = getDbMgr(ctx);
        try {
            // Locks on the Context object, so only calls passing the same Context are serialized
            // here.
            synchronized (ctx) {
                db = dbMgmt.getWritableDatabase();
            }
        } catch (Exception e) {
            Log.e("unable to create database instance", e);
        }
        return db;
    }

    public static SQLiteCursorLoader getCursorLoader(Context context,
            String[] columns, String selection, String[] selectionArgs,
            String sortOrder, String limit) {
        return new SQLiteCursorLoader(context, getDbMgr(context), TABLE_NAME,
                columns, selection, selectionArgs, sortOrder, limit);
    }

    /**
     * Builds one table row from a ResponseHolder, with ownerUuid stored in the owner column; the
     * keys must match the columns that fillResponceHolder reads back.
     */
    public static ContentValues createContentValues(
            ResponseHolder info, String ownerUuid) {
        ContentValues values = new ContentValues();
        values.put("owner", ownerUuid);
        values.put("date_time", info.dateTime);
        values.put("artist", info.artist);
        values.put("artist_id", info.artistId);
        values.put("album", info.album);
        values.put("album_id", info.albumId);
        values.put("title", info.title);
        values.put("title_id", info.titleId);
        values.put("like_count", info.likeCount);
        values.put("comment_count", info.commentCount);
        values.put("source", info.source);
        values.put("visibility", info.visibility);
        values.put("group_id", info.groupId);
        values.put("history_id", info.historyId);
        values.put("is_liked", info.isLiked);
        values.put("is_share", info.isShared);
        Freezer<ResharesInfo> Freezer_ResharesInfo = new Freezer<ResharesInfo>();
        // If freezing throws, reshares_info is left out of the values entirely and the row is
        // still written without it.
        try {
            values.put("reshares_info",
                    Freezer_ResharesInfo.freeze(info.getResharesInfo()));
        } catch (IOException e) {
            Log.e("Unable to serialize reshares data", e);
        }
        return values;
    }

    // fill the holder from a cursor set to a valid location.
    public static void fillResponceHolder(ResponseHolder holder, Cursor c) {
        // Columns are looked up by name, so the cursor must contain every column from
        // getSelectFiedls except _id and must already sit on a row; owner is never read back.
        holder.dateTime = c.getLong(c.getColumnIndex("date_time"));
        holder.artist = c.getString(c.getColumnIndex("artist"));
        holder.artistId = c.getString(c.getColumnIndex("artist_id"));
        holder.album = c.getString(c.getColumnIndex("album"));
        holder.albumId = c.getString(c.getColumnIndex("album_id"));
        holder.title = c.getString(c.getColumnIndex("title"));
        holder.titleId = c.getString(c.getColumnIndex("title_id"));
        holder.likeCount = c.getInt(c.getColumnIndex("like_count"));
        holder.commentCount = c.getInt(c.getColumnIndex("comment_count"));
        holder.source = c.getString(c.getColumnIndex("source"));
        holder.visibility = c.getInt(c.getColumnIndex("visibility"));
        holder.groupId = c.getString(c.getColumnIndex("group_id"));
        holder.historyId = c.getString(c.getColumnIndex("history_id"));
        holder.isLiked = c.getShort(c.getColumnIndex("is_liked"));
        holder.isShared = c.getShort(c.getColumnIndex("is_share"));
        Freezer<ResharesInfo> Freezer_ResharesInfo = new Freezer<ResharesInfo>();
        try {
            // A null blob leaves the holder's reshares info unchanged, and so does a blob that
            // fails to thaw, which is only logged.
            byte[] ri_blob = c.getBlob(c.getColumnIndex("reshares_info"));
            if (ri_blob != null)
                holder.setResharesInfo(Freezer_ResharesInfo.thaw(ri_blob));
        } catch (IOException e) {
            Log.e("Unable to restore serialized reshares data", e);
        } catch (ClassNotFoundException e) {
            Log.e("Unable to restore serialized reshares data", e);
        }
    }

    /**
     * The order here does not matter to fillResponceHolder, which finds columns by name.
     */
    public static String[] getSelectFiedls() {
        return new String[] { "_id", "date_time", "artist", "artist_id",
                "album", "album_id", "title", "title_id", "like_count",
                "comment_count", "source", "visibility", "group_id",
                "history_id", "is_liked", "is_share", "reshares_info" };
    }

    /**
     * Inserts each holder in order and continues after a failure. It returns false if any insert
     * failed and true for an empty list. If the database cannot be opened, every item fails.
     */
    public static boolean insertItems(String userUuid, Context ctx,
            List<ResponseHolder> data) throws IOException {
        SQLiteDatabase db = null;
        db = getDb(ctx, false); // open db write access
        boolean result = true;
        for (ResponseHolder cmt : data) {
            if (!insertItem(ctx, db, userUuid, cmt))
                result = false;
        }
        return result;
    }

    public static boolean insertItem(Context ctx, SQLiteDatabase db,
            String userUuid, ResponseHolder cmt) {

        boolean res = false;
        long result = -1;
        String table = TABLE_NAME;
        if (db != null) {
            ContentValues initialValues = createContentValues(cmt, userUuid);

            try {
                result = db.insert(table, null, initialValues);
                // insert reports failure with -1 rather than throwing, so the same values are then
                // written with replace, which removes any row that conflicts on a unique key
                // before inserting.
                if (result < 0) {
                    result = db.replace(table, null, initialValues);
                }
            } catch (SQLException e) {
                Log.e("SongHistoryDb::insertItems: insert or replace failed inserting "
                        + initialValues, e);
            }
            // Success means insert or replace produced a row id; a caught exception leaves result
            // at -1.
            if (result >= 0)
                res = true;
        }
        return res;
    }

    /**
     * return a cursor over the song history cache table
     **/
    public static Cursor getElementsCursor(SQLiteDatabase db, String[] cols,
            String where, String[] where_args, String sort, String limit) {
        // Null when db is null; otherwise the caller owns the cursor and must close it.
        Cursor c = null;
        String table = TABLE_NAME;
        if (db != null) {
            c = db.query(table, cols, where, where_args, null, null, sort,
                    limit);
        }
        return c;
    }

    /*
     * return a cursor using the select statement
     */
    public static Cursor getElementsCursor(SQLiteDatabase db, String sql,
            String[] selargr) {
        Cursor c = null;
        if (db != null) {
            c = db.rawQuery(sql, selargr);
        }
        return c;
    }

    public static boolean clearCache(SQLiteDatabase db) {
        boolean res = false;
        String table = TABLE_NAME;
        if (db != null) {
            // Passing "1" as the where clause deletes every row and returns the number removed, so
            // an already empty table yields false.
            int r = db.delete(table, "1", null);
            if (r > 0)
                res = true;
        }
        return res;
    }

    public static boolean clearCache(Context ctx) {
        // A null db from getDb makes clearCache return false without touching anything.
        SQLiteDatabase db = getDb(ctx, false);
        return clearCache(db);
    }

    public static boolean cleanOldItems(SQLiteDatabase db, Context ctx) {
        boolean res = false;
        if (db == null)
            // if database is not provided open a connection
            db = getDb(ctx, false);
        return res;

    }
}
