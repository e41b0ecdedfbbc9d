/*
 * Opens the news_cache database at schema version 15 through CacheDbHelper, adding nothing else.
 */
package com.pelvazo.lyricplayer.android.cache.database;

import android.content.Context;

/**
 * Maintain a table of cached News info.
 */
public final class NewsDbHelper extends CacheDbHelper {
	
	public NewsDbHelper (Context context) {
		super (context, "news_cache", 15);
	}
}
