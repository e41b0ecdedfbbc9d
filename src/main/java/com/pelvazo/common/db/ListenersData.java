/*
 * Keeps a local SQLite table, fans_activity, that records for each follower uuid when it was
 * added, when it was last seen, and whether it still counts as a new fan. Every method opens its
 * own connection through getDB and closes it before returning, so one method can call another
 * without sharing a handle. setNewFansFlag drives the main path: it copies stored flags onto the
 * given FollowUser objects, then passes known fans to setLastSeen, unknown ones to addNewFans, and
 * finally prunes stale rows. All stored times are Unix seconds.
 */
package com.pelvazo.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.discover.FollowUser;

import java.util.ArrayList;
import java.util.List;

public class ListenersData {

	private static final String DATABASE_NAME = "listeners_data";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Get database to operate with
	 */
	private static SQLiteDatabase getDB(Context owner, boolean dontUpgrade)
	{
		// A new DatabaseManager is built on every call, so the caller owns the returned database
		// and must close it. With dontUpgrade false, only the writable database is tried. Null is
		// returned when every attempt fails, and all callers check for that.
		final DatabaseManager dbManager =
			new DatabaseManager(owner, 
								DATABASE_NAME, 
								null, 
								DATABASE_VERSION, 
								new JarResDBManagerHelper());
		
		SQLiteDatabase db = null;
		try {
			//first try to return readable database!
			if(dontUpgrade) { 
				db = dbManager.getReadableDatabase(); 
			} else {
				db = dbManager.getWritableDatabase(); 
			}
		} catch(Exception sqle) {
			if(!dontUpgrade) {
				//writable database already failed - nothing we can do
				Log.e("unable to create database instance", sqle);
				return null;
			}
			try {
				db = dbManager.getWritableDatabase(); 
			} catch(Exception e) {
				//can not create database - nothing we can do
				Log.e("unable to create database instance", e);
				db = null;
			}
		}
		
		return db;
	}
	
	/**
	 * With both flags true every row is counted. With only getNew true, rows with isnew 1 are
	 * counted, and with only getOld true, rows with isnew 0. The result is 0 when the database
	 * can't be opened or the cursor has no row.
	 */
	public static int getFansCount(Context ctx, boolean getNew, boolean getOld)
	{
		int count = 0;
		
		SQLiteDatabase db = getDB(ctx, true);
		if(null != db) {
			Cursor c = null;
			try {
				String query = "select count(*) from fans_activity";
				if(!getNew || !getOld) {
					query = query + " where isnew = " + (getNew ? "1" : "0");
				}
				c = db.rawQuery(query, null);
				if(null != c && c.moveToFirst()) {
					count = c.getInt(0);
				} else {
					Log.w("could not count fans, cursor null!");
				}
			} finally {
				// Cursor and database are closed even when the query throws, and the exception
				// still reaches the caller.
				if(null != c) { c.close(); c = null; }
				db.close();
				db = null;
			}
		}
		
		return count;
	}

	/**
	 * Method to check whereas fan is new or not
	 * @param fansToCheck all user fans
	 */
	
	public static void setNewFansFlag(Context ctx, List<FollowUser> fansToCheck)
	{
		SQLiteDatabase db = getDB(ctx, true);
		if(null != db) {
			final StringBuilder sb = new StringBuilder();
			for(final FollowUser u : fansToCheck) {
				if(sb.length() > 0) { sb.append(','); }
				// Builds a literal IN list by wrapping each uuid in single quotes and doubling any
				// quote inside it: the uuids a and b'c become 'a','b''c'.
				sb.append("'" + String.valueOf(u.uuid).replace("'", "''") + "'");
			}
			// at first all fans are new (until proved to be old)
			final ArrayList<FollowUser> directlyNewFans = new ArrayList<FollowUser>(fansToCheck);
			// Fans found in the table move here from directlyNewFans, so afterwards the two lists
			// split the input into stored and unstored uuids.
			final ArrayList<FollowUser> directlyOldFans = new ArrayList<FollowUser>();

			try {
				String where = "uuid in (" + sb.toString() + ")";
				final Cursor c = db.query("fans_activity", 
						new String[] { "uuid", "isnew"}, 
						where, null, null, null, null );
				if(null != c) {
					if(c.moveToFirst()) {
						do {
							final String uuid = c.getString(0);
							
							FollowUser user = null; 
							
							//find object with this uuid
							for(FollowUser u : fansToCheck) {
								if(StringUtils.compare(u.uuid, uuid) == 0) {
									user = u;
									break;
								}
							}
							
							if(null != user) {
								// A stored 1 means new. Fans that have no row keep whatever
								// isNewFan value they already had.
								user.isNewFan = 1 == c.getInt(1); 
								Log.d("isnew fnd " + user.uuid + " " + user.isNewFan);
								directlyOldFans.add(user);
								directlyNewFans.remove(user);
							}
							
						} while(c.moveToNext());
					}
					c.close();
					
				} else {
					Log.w("can not check for new fans - " + where);
					// The return still runs the finally block, which closes the database, but it
					// skips the update, insert and cleanup steps below.
					return;
				}
			} finally {
				db.close();
			}

			// Pruning runs last, so rows touched just now carry the current time and survive it.
			setLastSeen(ctx, directlyOldFans);
			for (FollowUser user: directlyNewFans ) {
				Log.d("isnew new " + user.uuid + " " + user.isNewFan);
			}
			addNewFans(ctx, directlyNewFans);
			cleanForgotten(ctx);
		}
	}
	
	/**
	 * Errors from the delete are logged and swallowed, so callers never see an exception from it.
	 */
	public static void cleanForgotten(Context ctx)
	{
		SQLiteDatabase db = null;
		
		db = getDB(ctx, false);
		if(null == db) {
			Log.w("can not clean old fans - db is null");
			return;
		}
			
		try {
			// The time is in seconds to match last_seen. The cutoff subtracts 3*7*24*3600 =
			// 1,814,400 seconds and is passed as a string bind argument.
			long stamp = System.currentTimeMillis()/1000;
			//remove followuser records older than 3 weeks
			int cnt = db.delete("fans_activity", 
								"last_seen < ?", 
								new String[] { "" + (stamp - 3*7*24*3600) });
			Log.d("removed [" + cnt + "] follow user records");
		} catch (Exception e) {
			Log.e("Can not remove old fans", e);
		} finally {
			if(null != db) {
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * Set last seen time for given users
	 * @param fans
	 */
	private static void setLastSeen(Context ctx, ArrayList<FollowUser> fans)
	{
		if(null == fans || fans.isEmpty()) {
			return;
		}
		
		SQLiteDatabase db;
		
		db = getDB(ctx, false);
		if(null == db) {
			Log.w("can not update last_seen flag - db is null");
			return;
		}

		try {
			// One timestamp serves the whole batch. A uuid with no row is left alone, because
			// update inserts nothing.
			long stamp = System.currentTimeMillis() / 1000;
			for (final FollowUser user : fans) {
				final ContentValues data = new ContentValues();
				data.put("last_seen", stamp);
				db.update("fans_activity", data, "uuid = ?",
						new String[] { user.uuid });
			}
		} catch (Exception e) {
			Log.e("can not save last_seen attribute for fans!", e);
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * This method sets isNew flag for particular user
	 * @param ctx
	 * @param uuid id of user to set flag
	 * @param isNew is new flag
	 */
	public static void setIsNew(Context ctx, String uuid, boolean isNew){
		// Wraps the uuid in a one-element list so that the batch overload does the work.
		ArrayList<String> arr = new ArrayList<String>();
		arr.add(uuid);
		setIsNew(ctx, arr, isNew);
	}
	
	/**
	 * This method sets isNew flag for particular user
	 * @param ctx
	 * @param uuids list of uuids of users to set flag for
	 * @param isNew isNew flag
	 */
	public static void setIsNew(Context ctx, ArrayList<String> uuids, boolean isNew)
	{
		if(uuids == null || uuids.isEmpty()){
			//do nothing
			return;
		}
		SQLiteDatabase db = null;
		db = getDB(ctx, false);
		if(null == db) {
			Log.w("can not update isnew flag - db is null");
			return;
		}
		long now = System.currentTimeMillis() / 1000;
		
		try {
			for(String uuid: uuids){
				ContentValues data = new ContentValues();
				data.put("isnew", isNew ? 1 : 0 );
				int rows = db.update("fans_activity", data, "uuid = ?",
						new String[] { uuid });
				// Acts as an upsert. The isnew value already in data is reused, and the uuid plus
				// both timestamps are added, so an unknown uuid is stored with the requested flag.
				if(rows == 0){
					//nothing was updated
					data.put("uuid", uuid);
					data.put("when_added", now);
					data.put("last_seen", now);
					//add it
					db.insert("fans_activity", null, data);
					Log.d("isnew add " + uuid + " " + isNew);
				} else {
					Log.d("isnew save " + uuid + " " + isNew);
				}
			}
		} catch (Exception e) {
			Log.e("can not save last_seen attribute for fans!", e);
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * Add new users to local data storage
	 * @param newFans
	 */
	public static void addNewFans(Context ctx, ArrayList<FollowUser> newFans)
	{
		if(null == newFans || newFans.isEmpty()) {
			return;
		}
		
		SQLiteDatabase db = null;
			
		db = getDB(ctx, false);
		if(null == db) {
			Log.w("can not add new fans to store - db is null");
			return;
		}

		try {
			long stamp = System.currentTimeMillis() / 1000;
			// Every row starts with isnew 1, and its when_added equals its last_seen.
			for (final FollowUser user : newFans) {
				final ContentValues data = new ContentValues();
				data.put("uuid", user.uuid);
				data.put("isnew", 1);
				data.put("when_added", stamp);
				data.put("last_seen", stamp);
				db.insert("fans_activity", null, data);
			}
		} catch (Exception e) {
			Log.e("add new fan entries fans!", e);
		} finally {
			if (null != db) {
				db.close();
				db = null;
			}
		}
	}
}
