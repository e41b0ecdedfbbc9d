/*
 * Reads cached lyrics for one song and language from the lyrics_cache database, and stamps each
 * hit with its last-use time.
 */
package com.pelvazo.lyricplayer.android.cache.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvazo.common.Log;
import com.pelvazo.common.Serializer;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.lyricplayer.android.cache.lyrics.LyricRequest;

import java.util.ArrayList;

/**
 * Maintain a table of cached lyrics.
 */
public final class LyricsDbHelper extends CacheDbHelper {
	
	public LyricsDbHelper (Context context) {
		super (context, "lyrics_cache", 9);
	}
	
	/**
	 * Given a request for a particular song+language, look inside the lyrics cache in db
	 * and return the lyrics if they've already been stored.
	 * @return a Lyric object if found
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public final Lyric getLyric (LyricRequest request) {
		// The database is opened writable because a hit is followed by an update; null is returned
		// when it cannot be opened.
		SQLiteDatabase db = getWritableDatabase();
		if (db == null)
		{
			return null;
		}
		
		Lyric lyric = null;
		
		ContextSong song = request.getSong();
		// All four columns must match exactly, and the language is matched as the text form of
		// request.getLanguage().
		String selection = "artist=? and title=? and album=?" +
				 " and lang_code=?";
	    String[] selectionArgs = {song.getArtist(), song.getTitle(), 
	    	song.getAlbum(), String.valueOf(request.getLanguage()) };
		try
		{
			// extract from blob in db
			Serializer<ArrayList> serializer = 
				new Serializer<ArrayList>();
			
			Log.debug("looking for lyric = " + selection);
			
			Cursor cursor = db.rawQuery(
					"SELECT version, group_id, locked_code, data from lyrics where " 
					+ selection, selectionArgs);
			
			// Only the first matching row is read. Columns 0 to 3 follow the SELECT order, and the
			// blob holds a serialized ArrayList of lines.
			if (cursor != null && cursor.moveToFirst())
			{
				try
				{
					int version = cursor.getInt(0);
					int group_id = cursor.getInt(1);
					int locked_code = cursor.getInt(2);
					
					ArrayList lyricLines = serializer.deserialize(
							cursor.getBlob(3));
					
					lyric = new Lyric(version, group_id, locked_code, lyricLines);

					Log.debug("found lyric for " + selection);
				}
				catch (Exception ex)
				{
					// if the data doesn't deserialize right, don't count this
					// as a lyric find
					Log.verbose("error thawing lyrics from db");
				}
			}
			cursor.close();
			
			// update last read time
	    	if (lyric != null)
	    	{
	    		// A hit sets last_used to the current Unix time in seconds, reusing the same
	    		// selection and arguments so the same rows are stamped. A row whose blob failed to
	    		// deserialize leaves lyric null and is not stamped.
	    		String updateSql = 
	    			"update lyrics set last_used = strftime('%s', 'now') where " +
	    			selection;
	    		db.execSQL(updateSql, selectionArgs);
	    	}
		}
		finally
		{
			// The database is closed on every path, including when the query or the update throws.
			db.close();
		}
		return lyric;
	}
}
