/*
 * Stores ShoutCast stations in a local SQLite table, shoutcast_stations, where each row carries a
 * favorite flag and a last_listen_date in milliseconds. Favorites and recent stations are both
 * views of that one table: marking a favorite sets the flag, a listen sets the date, and removal
 * clears the matching column rather than deleting the row. Each public method opens its own
 * database through getDB and closes it before returning. Stations are matched by tune_url except
 * in the by-name removal.
 */
package com.pelvazo.lyricplayer.android.radio.shoutcast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelvazo.common.db.DatabaseManager;
import com.pelvazo.common.db.ResRawDBManagerHelper;
import com.pelvazo.common.model.ShoutCastStation;

import java.util.ArrayList;
import java.util.Calendar;

public class ShoutCastData {

    private static final String DATABASE_NAME = "shoutcast";

    /**
     * Database version
     */
    private static final int DATABASE_VERSION = 1;

    public static final int KEY_UNLABELED_ALBUM_ID = -2001;

    public static final int KEY_UNLABELED_ARTIST_ID = -2002;

    /**
     * Builds a new DatabaseManager on every call; the caller owns the returned database and must
     * close it, as each method here does in a finally block.
     */
    public static SQLiteDatabase getDB(Context ctx, boolean readonly) {
        DatabaseManager dbMgmt = new DatabaseManager(ctx, DATABASE_NAME, null, DATABASE_VERSION,
                new ResRawDBManagerHelper(ctx));

        SQLiteDatabase db;
        if (readonly) {
            db = dbMgmt.getReadableDatabase();
        } else {
            db = dbMgmt.getWritableDatabase();
        }

        return db;
    }

    /**
     * Returns the station_id of the first row whose tune_url equals the station's, or -1 if none
     * matches; callers treat any negative value as not stored.
     */
    private static int getStationId(SQLiteDatabase db, ShoutCastStation station) {
        int result = -1;
        Cursor c = db.rawQuery("SELECT * FROM shoutcast_stations WHERE tune_url=?",
                new String[] {station.tune_url});
        if (c.moveToFirst()) {
            result = c.getInt(c.getColumnIndexOrThrow("station_id"));
        }
        c.close();
        return result;
    }

    private static int getStationIdByName(SQLiteDatabase db, String name) {
        int result = -1;
        Cursor c = db.rawQuery("SELECT * FROM shoutcast_stations WHERE name=?", new String[] {name});
        if (c.moveToFirst()) {
            result = c.getInt(c.getColumnIndexOrThrow("station_id"));
        }
        c.close();
        return result;
    }

    /**
     * Inserts the station if no row has its tune_url, otherwise updates the existing row; on
     * update only the flags asked for change, so passing favorite false never clears an existing
     * favorite.
     */
    public static void addStation(Context ctx, ShoutCastStation station, boolean favorite, boolean listened_to) {
        SQLiteDatabase db = getDB(ctx, false);
        try {
            int station_id = getStationId(db, station);
            if (station_id >= 0) {
                String sql = "UPDATE shoutcast_stations SET ";
                if (favorite) {
                    sql += "favorite=1,";
                }
                if (listened_to) {
                    sql += "last_listen_date='" + Calendar.getInstance().getTimeInMillis() + "'";
                }
                // The favorite clause ends with a comma ready for a following date clause; with
                // favorite only, "SET favorite=1," is trimmed to "SET favorite=1", while with both
                // flags the string ends in the quoted date and nothing is cut.
                if (sql.charAt(sql.length() - 1) == ',') {
                    sql = sql.substring(0, sql.length() - 1);
                }
                sql += " WHERE station_id=" + station_id;
                db.execSQL(sql);
            } else {
                ContentValues vals = new ContentValues();
                vals.put("sc_id", station.id);
                vals.put("name", station.name);
                // Empty or null optional fields are left out, so this insert does not set those
                // columns.
                if (!TextUtils.isEmpty(station.mimeType)) {
                    vals.put("mime_type", station.mimeType);
                }
                if (!TextUtils.isEmpty(station.bitrate)) {
                    vals.put("bitrate", station.bitrate);
                }
                if (!TextUtils.isEmpty(station.genre)) {
                    vals.put("genre", station.genre);
                }
                if (!TextUtils.isEmpty(station.tune_url)) {
                    vals.put("tune_url", station.tune_url);
                }
                vals.put("favorite", favorite ? 1 : 0);
                if (listened_to) {
                    // Stored as the string form of the current time in milliseconds, matching the
                    // quoted value written on the update path.
                    vals.put("last_listen_date", String.valueOf(Calendar.getInstance().getTimeInMillis()));
                }
                db.insert("shoutcast_stations", null, vals);
            }
        } finally {
            db.close();
        }
    }

    public static ArrayList<ShoutCastStation> getFavorites(Context ctx) {
        SQLiteDatabase db = getDB(ctx, true);
        ArrayList<ShoutCastStation> stations = new ArrayList<ShoutCastStation>();
        try {
            Cursor c = db.rawQuery("SELECT * FROM shoutcast_stations WHERE favorite = 1 ORDER BY last_listen_date DESC",
                    null);
            if (c.moveToFirst()) {
                do {
                    ShoutCastStation station = new ShoutCastStation(c);
                    stations.add(station);
                } while (c.moveToNext());
            }
            c.close();
        } finally {
            db.close();
        }
        // An empty result is turned into null, and the list screens rely on that null to show
        // their empty messages.
        if (stations.size() <= 0) {
            stations = null;
        }
        return stations;
    }

    /**
     * Matches by exact, case-sensitive name against the favorites list, loading the full list on
     * each call.
     */
    public static boolean isFavorite(Context context, String stationName) {
        if (stationName == null)
            return false;

        ArrayList<ShoutCastStation> stations = getFavorites(context);
        if (stations == null)
            return false;

        for (ShoutCastStation s : stations) {
            if (s.name.equals(stationName))
                return true;
        }

        return false;
    }

    /**
     * Return recent stations
     */
    public static ArrayList<ShoutCastStation> getRecent(Context ctx) {
        SQLiteDatabase db = getDB(ctx, true);
        ArrayList<ShoutCastStation> stations = new ArrayList<ShoutCastStation>();
        try {
            // Only rows with a listen date appear, newest first, capped at 25 rows.
            Cursor c = db
                    .rawQuery(
                            "SELECT * FROM shoutcast_stations WHERE last_listen_date NOT NULL ORDER BY last_listen_date DESC LIMIT 25",
                            null);
            if (c.moveToFirst()) {
                do {
                    ShoutCastStation station = new ShoutCastStation(c);
                    stations.add(station);
                } while (c.moveToNext());
            }
            c.close();
        } finally {
            db.close();
        }
        if (stations.size() <= 0) {
            stations = null;
        }
        return stations;
    }

    /**
     * Return the shoutcast station (for its id)
     */
    public static ShoutCastStation getStationById(Context ctx, int id) {
        SQLiteDatabase db = getDB(ctx, true);
        ShoutCastStation station = null;
        try {
            Cursor c = db.rawQuery("SELECT * FROM shoutcast_stations WHERE station_id = " + id
                    + " ORDER BY last_listen_date DESC", null);
            // The loop keeps the last row read, so with one matching row it returns that row, and
            // null when none matches.
            if (c.moveToFirst()) {
                do {
                    station = new ShoutCastStation(c);
                } while (c.moveToNext());
            }
            c.close();
        } finally {
            db.close();
        }
        return station;
    }

    public static void removeFromRecent(Context ctx, ShoutCastStation station) {
        SQLiteDatabase db = getDB(ctx, false);
        try {
            int station_id = getStationId(db, station);
            // A station without a stored row is left as is.
            if (station_id < 0) {
                db.close();
                return;
            }
            db.execSQL("UPDATE shoutcast_stations SET last_listen_date = NULL WHERE station_id=" + station_id);
        } finally {
            db.close();
        }
    }

    /**
     * Same as the station overload below, but finds the row by exact name instead of tune_url.
     */
    public static void removeFromFavorites(Context ctx, String name) {
        SQLiteDatabase db = getDB(ctx, false);

        try {
            int station_id = getStationIdByName(db, name);

            if (station_id < 0) {
                db.close();
                return;
            }

            db.execSQL("UPDATE shoutcast_stations SET favorite = 0 WHERE station_id=" + station_id);
        } finally {
            db.close();
        }
    }

    public static void removeFromFavorites(Context ctx, ShoutCastStation station) {
        SQLiteDatabase db = getDB(ctx, false);

        try {
            int station_id = getStationId(db, station);

            if (station_id < 0) {
                db.close();
                return;
            }

            db.execSQL("UPDATE shoutcast_stations SET favorite = 0 WHERE station_id=" + station_id);
        } finally {
            db.close();
        }
    }
}
