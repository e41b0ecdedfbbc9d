package com.pelvazo.common.db;

import android.database.Cursor;
import android.provider.MediaStore;

public class SQLUtils
{
	/** Convenience function to iterate a cursor and place
	 * the ids values into the int[]. The cursor is assumed
	 * to contain an id at position 0 **/
	public static int[] getAllIds(Cursor c)
	{
		int[] ret = null;
		
		  // A null cursor gives null, and an empty cursor also gives null, not an empty array.
		  if(c == null){
			  return null;
		  }
		  
		  // The cursor is left positioned after the last row; the caller still owns it and must
		  // close it.
		  if(c.getCount() > 0 && c.moveToFirst()){
			  ret = new int[c.getCount()];
			  int iCounter = 0;
				do{
					ret[iCounter++] = c.getInt(0);
				} while(c.moveToNext());
		  }
		
		return (ret);
	}
	
	/** Like getAllIds, for a cursor over a playlist's members: the song ids of its audio_id
	 * column, or null when there are none. **/
	public static int[] getAllPlaylistIds(Cursor c)
	{
		if (c == null || c.getCount() == 0 || !c.moveToFirst())
			return null;
		int column = c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
		int[] ret = new int[c.getCount()];
		int i = 0;
		do {
			ret[i++] = c.getInt(column);
		} while (c.moveToNext());
		return ret;
	}

	/** This is a clone of the method above, but
	 * returns an array Integer[] instead. **/
	public static Integer[] getAllIdsInteger(Cursor cursor)
	{
		Integer[] out = null;
		
		if ( cursor != null ) {
			
			int cnt = cursor.getCount();
			int i = 0;
			
			if ( cnt > 0 ) {
				
				out = new Integer[cnt];
				boolean run = cursor.moveToFirst();
						
				// Stops at cnt even if the cursor could move further, so the array bounds are
				// always kept.
				while ( run && i < cnt ) {
						
					out[i] = cursor.getInt(0);
					i++;					
					run = cursor.moveToNext();					
				}
				
				// If the cursor returned fewer rows than getCount reported, the rest of the array
				// is filled with 0 rather than left null.
				if ( i < cnt ) {
					while ( i < cnt ) {
						out[i] = 0;
						i++;
					}
				}
			}
		}
			
		return out;
	}
}
