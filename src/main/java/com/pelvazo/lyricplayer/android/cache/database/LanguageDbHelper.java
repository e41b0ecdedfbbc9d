/*
 * Opens the language_cache database at schema version 2 through CacheDbHelper and adds no methods
 * of its own.
 */
package com.pelvazo.lyricplayer.android.cache.database;

import android.content.Context;

/**
 * Maintain a table of cached language info.
 */
public final class LanguageDbHelper extends CacheDbHelper
{
    public LanguageDbHelper(Context context)
    {
        super(context, "language_cache", 2);
    }
}
