/*
 * Opens the song_box_cache database, schema version 11, through CacheDbHelper.
 */
package com.pelvazo.lyricplayer.android.cache.database;

import android.content.Context;

public final class SongBoxDbHelper extends CacheDbHelper
{
	public SongBoxDbHelper(Context context)
    {
        super(context, "song_box_cache", 11);
    }
}
