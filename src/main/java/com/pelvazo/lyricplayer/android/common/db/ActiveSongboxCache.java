/*
 * Songbox cache variant stored in the database named active_songbox, whose rows carry extra
 * columns: the original query time, a twobble_id and a last-updated value, all taken from the
 * item's base info. It also keeps the id of the last seen item in shared preferences. Clearing the
 * cache resets that id, so getLastSeenItemId then reports null.
 */
package com.pelvazo.lyricplayer.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelvazo.common.Freezer;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.io.IOException;

public class ActiveSongboxCache extends SongboxCache {

	private static final String PREF_ACTIVE_LAST_SEEN = "active_sb_last_seen";

	@Override
	protected String getDbSizeLimit() {
		return "100";
	}
	
	@Override
	protected String getDbName() {
		return "active_songbox";
	}
	
	@Override
	public boolean clearCache(Context ctx) {
		updateLastSeenItem(ctx, "");
		return super.clearCache(ctx);
	}

	@Override
	protected ContentValues createContentValues(
			SongboxListItemInfo d, String ownerUuid, boolean isNew, Freezer<SongboxListItemInfo> reuse)
			throws IOException {
		// A freezer passed in by the caller is reused across rows; a new one is made only when
		// none is passed.
		Freezer<SongboxListItemInfo> freezer = reuse;
		if (null == freezer) {
			freezer = new Freezer<SongboxListItemInfo>();
		}
		ContentValues values = new ContentValues();
		values.put("timestamp", d.getTime()); 
		// Here playback_id comes from the item's id field, whereas the feed cache fills it from
		// history_id.
		values.put("playback_id", (String) d.getBaseInfo().get("id"));
		values.put("is_new", isNew ? 1 : 0);
		values.put("owner", ownerUuid);
		byte[] binData = freezer.freeze(d);
		values.put("original_query_time", (String) d.getBaseInfo().get("ts"));
		values.put("data", binData);
		values.put("twobble_id", (String) d.getBaseInfo().get("history_id"));
		values.put("last_updated", (String) d.getBaseInfo().get("last_updated"));
		return values;
	}
	
	@Override
	protected String[] getColumns() {
		String[] cols = {
				"_id", 
				"playback_id",
			    "data", 
			    "is_new",
			    "owner",
			    "timestamp",
			    "original_query_time",
			    "last_updated",
			    "twobble_id"	
				};
		return cols;
	}
	
	public static void updateLastSeenItem(Context ctx, String id) { 
		SharedPreferences pref = ctx.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = pref.edit(); 
		editor.putString(PREF_ACTIVE_LAST_SEEN, id); 
		editor.commit(); 
	} 
	
	public static String getLastSeenItemId(Context ctx) {
		SharedPreferences mPrefs = ctx.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
		// Both a missing key and the empty string written by clearCache map to null.
		return "".equals(mPrefs.getString(PREF_ACTIVE_LAST_SEEN, null)) ? null : mPrefs.getString(PREF_ACTIVE_LAST_SEEN, null); 
	}

}
