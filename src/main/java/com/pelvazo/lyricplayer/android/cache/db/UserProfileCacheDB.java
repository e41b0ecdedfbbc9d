/*
 * Caches listener profiles as Freezer-serialized blobs in a profiles table keyed by uuid, with
 * last_used kept in epoch seconds. storeUserProfile replaces any row for the profile's uuid.
 * getUserProfile thaws the first match and refreshes last_used on a hit, and cleanOldProfiles
 * deletes rows unused for 21 days. Each call opens and closes its own BaseDB handle, and read and
 * cleanup errors are logged instead of thrown.
 */
package com.pelvazo.lyricplayer.android.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;
import com.pelvazo.common.model.ListenerProfileInfo;

import java.io.IOException;

/**
 * Handle interfacing with the DB storage for user profiles
 */
public class UserProfileCacheDB extends BaseDB {

  //Database related fields
  private static final String DATABASE_NAME = "user_profiles_cache";
  private static final int DATABASE_VERSION = 2; //Should increase when db is changed
  private static final String TABLE_NAME = "profiles";
  private static final String FIELD_UUID = "uuid";
  private static final String FIELD_DATA = "data";
  /**
   * Epoch seconds: written as currentTimeMillis()/1000 and compared with strftime('%s', ...)
   * values.
   */
  private static final String FIELD_LAST_USED = "last_used";

  public UserProfileCacheDB(Context ctx) {
    super(ctx, DATABASE_NAME, DATABASE_VERSION);
  }

  /**
   * Flush profiles
   */
  public void emptyCache() {
    clearTable(TABLE_NAME);
  }

  /**
   * Get the cached user profile for the uuid from the DB
   * @param uuid - uuid of the user
   * @return cached profile or null
   */
  public ListenerProfileInfo getUserProfile(String uuid) {
    // A write handle is used because a successful lookup also updates last_used on the same
    // connection.
    final SQLiteDatabase db = getWriteDB();
    ListenerProfileInfo info = null;
    if(db != null) {
      final String where_clause = FIELD_UUID + "=?";
      // String.valueOf turns a null uuid into the text "null", so the query binds that literal
      // string instead of a null argument.
      final String [] w_values = { String.valueOf(uuid) };
      try {
        final Freezer<ListenerProfileInfo> freezer = new Freezer<ListenerProfileInfo>();

        Log.d("looking for user profile = " + where_clause);
        //Query for all fields below
        Cursor c = db.rawQuery("SELECT " + FIELD_DATA + " from " +
                               TABLE_NAME + " where " + where_clause, w_values );
        // The finally block closes the cursor before the last_used update runs, even if reading
        // the row throws.
        try {
          if (c != null) {
            if (c.moveToFirst()) {
              // A blob that fails to thaw is logged and treated as a miss, so info stays null and
              // last_used is not refreshed.
              try {
                info = freezer.thaw(c.getBlob(0));
                Log.d("found user profile for " + where_clause);
              } catch (Exception e){
                Log.e("error thawing user profile from db");
              }
            }
          }
        } finally {
          c.close();
        }
        // Only a hit refreshes last_used, so a profile read at least once every 21 days is kept by
        // cleanOldProfiles.
        if(info != null) {
          //update the last_use time
          db.execSQL("update "+ TABLE_NAME + " set " + FIELD_LAST_USED + " = "
                  + "strftime('%s', 'now') where " + where_clause, w_values);
        }
      } catch (Exception e) {
        // Any failure in the query or the update is logged here, and the method returns whatever
        // info held at that point, which is null unless thawing had already succeeded.
        Log.e("Can not read user profile", e);
      } finally {
        db.close();
      }
    }
    return info;
  }

  /**
   * Remove all unused profiles older then three weeks (21 days)
   */
  public void cleanOldProfiles() {
    SQLiteDatabase db = getWriteDB();
    if(db == null) {
      Log.e("Can not remove old profiles");
    } else {
      try {
        // Rows whose last_used is more than 1,814,400 seconds (21 days) before now are removed; a
        // profile that has never been read keeps its store time as last_used.
        db.delete(TABLE_NAME, FIELD_LAST_USED + " < "
                + "strftime('%s', 'now', '-21 day')", new String [0]);
      } catch (Exception e) {
        Log.e("Can not clean profiles", e);
      } finally {
        db.close();
      }
    }
  }

  /**
   * Persist the given user profile
   */
  public void storeUserProfile(ListenerProfileInfo info) {
    final SQLiteDatabase db = getWriteDB();
    if(db != null) {
      final String where_clause = FIELD_UUID + "=?";
      // The uuid is bound as text with the same String.valueOf conversion as in the lookup, so the
      // delete and a later lookup compare the same value.
      final String [] w_values = { String.valueOf(info.getUuid()) };
      try {
        Log.d("save user profile " + where_clause);
        // Deleting first keeps at most one row per uuid once the new row is inserted.
        db.delete(TABLE_NAME, where_clause, w_values);
        final Freezer< ListenerProfileInfo > freezer = new Freezer< ListenerProfileInfo >();
        ContentValues data = new ContentValues();
        try {
          data.put(FIELD_UUID, info.getUuid());
          data.put(FIELD_DATA, freezer.freeze(info));
          data.put(FIELD_LAST_USED, System.currentTimeMillis()/1000);
          db.insert(TABLE_NAME, null, data);
        } catch (IOException e) {
          // When freezing fails, the row deleted above is not replaced, so that uuid has no cached
          // profile until it is stored again.
          Log.e("Can not save user profile", e);
        }
      } finally {
        db.close();
      }
    }
  }
}
