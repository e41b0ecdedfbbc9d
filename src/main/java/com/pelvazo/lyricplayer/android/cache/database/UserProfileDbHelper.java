/*
 * Looks up a cached listener profile by uuid in the user_profiles_cache database, deserializes it
 * from a blob, and stamps the row's last-use time on a hit.
 */
package com.pelvazo.lyricplayer.android.cache.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Log;
import com.pelvazo.common.Serializer;
import com.pelvazo.common.model.ListenerProfileInfo;

/**
 * Cache user profile data for quick re-reading.
 */
public final class UserProfileDbHelper extends CacheDbHelper
{
    public UserProfileDbHelper(Context context)
    {
        super(context, "user_profiles_cache", 2);
    }

    public final ListenerProfileInfo getUserProfile(String uuid)
    {
        // The database is opened writable because a hit is followed by an update; null is returned
        // if it cannot be opened.
        SQLiteDatabase db = getWritableDatabase();
        if (db == null)
        {
            return null;
        }

        ListenerProfileInfo user = null;
        String selection = "uuid=?";
        // String.valueOf on a null uuid yields the text "null", so in that case the query searches
        // for a row whose uuid is that literal string.
        String[] selectionArgs = { String.valueOf(uuid) };
        try
        {
            // extract from blob in db
            Serializer<ListenerProfileInfo> serializer = 
                new Serializer<ListenerProfileInfo>();

            Log.debug("looking for user profile = " + selection);

            Cursor cursor = db.rawQuery(
                    "SELECT data from profiles where " 
                    + selection, selectionArgs);

            try
            {
                if (cursor != null && cursor.moveToFirst())
                {
                    try
                    {
                        // The blob deserializes straight to ListenerProfileInfo. A failure leaves
                        // user null, so the row counts as missing and is not stamped.
                        user = serializer.deserialize(
                                cursor.getBlob(0));

                        Log.debug("found user profile for " + selection);
                    }
                    catch (Exception ex)
                    {
                        // if the data doesn't deserialize right, don't count this
                        // as a profile find
                        Log.verbose("error thawing user profile from db");
                    }
                }
            }
            finally
            {
                cursor.close();
            }

            // update last read time
            if (user != null)
            {
                // On a hit, last_used becomes the current Unix time in seconds for the same uuid.
                String updateSql = 
                    "update profiles set last_used = strftime('%s', 'now') where " +
                    selection;
                db.execSQL(updateSql, selectionArgs);
            }
        }
        catch (Exception e)
        {
            // Any other failure is only logged. If the update throws after the profile was
            // deserialized, the profile is still returned; if the query itself throws, null is
            // returned.
            Log.verboseWithThrowable("Can not read user profile", e);
        }
        finally
        {
            db.close();
        }
        return user;
    }
}
