package com.pelvazo.lyricplayer.android.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Log;
import com.pelvazo.common.db.DatabaseManager;
import com.pelvazo.common.db.ResRawDBManagerHelper;

/**
 * Base for the cache databases: every helper opens its own connection and closes it before
 * returning, so callers never hold a database open between calls.
 */
public class BaseDB {
  private DatabaseManager mDatabaseManager;
  public static final String FIELD_ORDER = "colOrder";
  public static final String FIELD_KEY = "key";
  public static final String FIELD_VALUE = "value";
  
  public BaseDB(Context ctx, String dbName, int version) {
    mDatabaseManager = new DatabaseManager(ctx, dbName, null, version,
      new ResRawDBManagerHelper(ctx));
  }
  
  /**
   * Try to get read access to the database. If this cannot be done,
   * write access will be requested
   */
  public SQLiteDatabase getReadDB() {
    // Returns null when neither readable nor writable access can be obtained, so callers must
    // check for null.
    SQLiteDatabase db;
    try {
      db = mDatabaseManager.getReadableDatabase();
    } catch (Exception e) {
      // could not open read DB, open it in write mode
      try {
        db = mDatabaseManager.getWritableDatabase();
      } catch (Exception e2) {
        Log.e("unable to create database instance", e2);
        db = null;
      }
    }
    return db;
  }

  /**
   * Get writeable access to the database
   */
  public SQLiteDatabase getWriteDB() {
    SQLiteDatabase db;
    try {
      db = mDatabaseManager.getWritableDatabase();
    } catch (Exception e) {
      Log.e("unable to create database instance", e);
      db = null;
    }
    return db;
  }

  /**
   * Truncate the table.
   */
  public void clearTable(String tableName) {
    // Deletes every row but keeps the table, so later inserts still find the schema.
    final SQLiteDatabase db = getWriteDB();
    if (db != null) {
      try {
        db.delete(tableName, null, null);
      } finally {
        db.close();
      }
    }
  }

  //delete the last <rows> rows (by key) from the table
  public void deleteLastRows(String tableName, int rows) {
    final SQLiteDatabase db = getWriteDB();
    if (db != null) {
      try {
        // Removes the rows with the highest key values, up to rows of them; with rows 3 and keys
        // 1..10, keys 8, 9 and 10 go.
        int rowsDeleted = db.delete(tableName, FIELD_KEY +
          " IN (SELECT " + FIELD_KEY + " FROM " + tableName +
          " ORDER BY " + FIELD_KEY + " DESC LIMIT " + rows + ")", null);

        Log.v("BaseDB::deleteLastRows, rows deleted " + rowsDeleted);
      } catch (Exception e) {
        Log.e(" ", e);
      } finally {
        db.close();
      }
    }
  }
}
