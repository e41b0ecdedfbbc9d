/*
 * Songbox cache stored in a database named songbox_feed that writes the base five columns:
 * timestamp, playback_id taken from the item's history_id, is_new as 1 or 0, owner, and the frozen
 * item blob.
 */
package com.pelvazo.lyricplayer.android.common.db;

import android.content.ContentValues;

import com.pelvazo.common.Freezer;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.io.IOException;

public class SongboxFeedCache extends SongboxCache {
	
	@Override
	protected String getDbSizeLimit() {
		return "175";
	}
	
	@Override
	protected String getDbName() {
		return "songbox_feed";
	}

	@Override
	protected ContentValues createContentValues(
			SongboxListItemInfo d, String owner, boolean isNew, Freezer<SongboxListItemInfo> reuse)
			throws IOException {
		// The caller's freezer is reused when given; otherwise a fresh one serializes this single
		// item.
		Freezer<SongboxListItemInfo> freezer = reuse;
		if (null == freezer) {
			freezer = new Freezer<SongboxListItemInfo>();
		}
		ContentValues values = new ContentValues();
		values.put("timestamp", d.getTime()); 
		values.put("playback_id", (String) d.getBaseInfo().get("history_id"));
		values.put("is_new", isNew ? 1 : 0);
		values.put("owner", owner);
		byte[] binData = freezer.freeze(d);
		values.put("data", binData);
        return values;
	}
	
}
