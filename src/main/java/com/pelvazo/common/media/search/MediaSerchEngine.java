/*
 * Searches local media for a phrase and appends the matches to one caller-supplied list, in a
 * fixed order: artists, then albums, then song titles, then playlists. Each category opens a
 * cursor from MediaCursorFetcher, turns every row into a MediaSearchItems entry, and closes the
 * cursor in a finally block. The thread's interrupt flag is checked after every row and between
 * categories. If it is set, InterruptedException is thrown and the list keeps whatever was already
 * added.
 */
package com.pelvazo.common.media.search;

import android.content.Context;
import android.database.Cursor;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaCursorFetcher;

import java.util.ArrayList;

public class MediaSerchEngine
{
	/**
	 * Runs the four category searches in order into the same list. The interrupt check between
	 * calls stops the remaining queries from starting once the thread is interrupted.
	 * Thread.isInterrupted does not clear the flag, so the caller still sees it set.
	 */
	public static void searchLocalByPhrase(Context context, String searchPhrase, ArrayList<MediaSearchItems.AbsItem> items) throws InterruptedException
	{
		searchLocalArtistsByPhrase(context, searchPhrase, items);
		if(Thread.currentThread().isInterrupted())
		{
			throw new InterruptedException();
		}
		
		searchLocalAlbumsByPhrase(context, searchPhrase, items);
		if(Thread.currentThread().isInterrupted())
		{
			throw new InterruptedException();
		}
		
		searchLocalTitlesByPhrase(context, searchPhrase, items);
		if(Thread.currentThread().isInterrupted())
		{
			throw new InterruptedException();
		}
		
		searchLocalPlaylistsByPhrase(context, searchPhrase, items);
	}

	/**
	 * Adds one Artist per cursor row. A null or empty cursor adds nothing. getColumnIndexOrThrow
	 * throws IllegalArgumentException if a named column is missing from the cursor, and the
	 * finally block still closes it.
	 */
	private static void searchLocalArtistsByPhrase(Context context, String searchPhrase, ArrayList<MediaSearchItems.AbsItem> items) throws InterruptedException
	{
		Cursor c = null;
		try
		{			
			c = MediaCursorFetcher.getArtists(context, searchPhrase);

			if (c != null && c.moveToFirst())
			{
				do 
				{
					int id = c.getInt(c.getColumnIndexOrThrow("_id"));
					String name = c.getString(c.getColumnIndexOrThrow("artist"));
					int numOfAlbums = c.getInt(c.getColumnIndexOrThrow("number_of_albums"));
					int numOfTracks = c.getInt(c.getColumnIndexOrThrow("number_of_tracks"));
					items.add(new MediaSearchItems.Artist(id, name, numOfAlbums, numOfTracks));
		
					// The check comes after the add, so an interrupt during a long cursor leaves
					// the row just read in the list before the exception.
					if(Thread.currentThread().isInterrupted())
					{
						throw new InterruptedException();
					}
				}
				while (c.moveToNext());
			}
		} 
		finally
		{			
			// A failure while closing is logged and swallowed. This keeps it from replacing an
			// InterruptedException or column error already propagating from the try block.
			if (c != null)
			{				
				try
				{
					c.close();
				}
				catch (Exception e)
				{
					Log.e("PelvaZo", "MediaSerchEngine: Failed to close cursor", e);
				}
			}
		}
	}

	/**
	 * Same loop shape as the artist search, reading the album, artist and numsongs columns into an
	 * Album item.
	 */
	private static void searchLocalAlbumsByPhrase(Context context, String searchPhrase, ArrayList<MediaSearchItems.AbsItem> items) throws InterruptedException
	{
		Cursor c = null;
		try
		{
			c = MediaCursorFetcher.getAlbums(context, -1, searchPhrase);
			if (c != null && c.moveToFirst())
			{
				do 
				{
					int id = c.getInt(c.getColumnIndexOrThrow("_id"));
					String name = c.getString(c.getColumnIndexOrThrow("album"));
					String artistName = c.getString(c.getColumnIndexOrThrow("artist"));
					int songsNum = c.getInt(c.getColumnIndexOrThrow("numsongs"));
					items.add(new MediaSearchItems.Album(id, name, artistName, songsNum));
		
					if(Thread.currentThread().isInterrupted())
					{
						throw new InterruptedException();
					}
				}
				while (c.moveToNext());
			}
		}
		finally
		{
			if (c != null)
			{				
				try
				{
					c.close();
				}
				catch (Exception e)
				{
					Log.e("PelvaZo", "MediaSerchEngine: Failed to close cursor", e);
				}
			}
		}
	}

	/**
	 * Builds a Song item for each row from six columns. Both album_id and duration are read as
	 * int.
	 */
	private static void searchLocalTitlesByPhrase(Context context, String searchPhrase, ArrayList<MediaSearchItems.AbsItem> items) throws InterruptedException
	{
		Cursor c = null;
		try
		{
			c = MediaCursorFetcher.getSongs(context, -1, -1, -1, searchPhrase, false);
			if (c != null && c.moveToFirst())
			{
				do 
				{
					int id = c.getInt(c.getColumnIndexOrThrow("_id"));
					String name = c.getString(c.getColumnIndexOrThrow("title"));
					String artistName = c.getString(c.getColumnIndexOrThrow("artist"));
					String albumName = c.getString(c.getColumnIndexOrThrow("album"));
					int albumId = c.getInt(c.getColumnIndexOrThrow("album_id"));
					int duration = c.getInt(c.getColumnIndexOrThrow("duration"));
		
					items.add(new MediaSearchItems.Song(id, name, artistName, albumName, albumId, duration));
	
					if(Thread.currentThread().isInterrupted())
					{
						throw new InterruptedException();
					}
				} 
				while (c.moveToNext());
			}
		}
		finally
		{
			if (c != null)
			{				
				try
				{
					c.close();
				}
				catch (Exception e)
				{
					Log.e("PelvaZo", "MediaSerchEngine: Failed to close cursor", e);
				}
			}
		}
	}

	/**
	 * For every playlist row this runs a further MediaCursorFetcher.getSongsCountForPlaylist call,
	 * so cost grows with the number of matching playlists. The count is narrowed to int before the
	 * Playlist item is built.
	 */
	private static void searchLocalPlaylistsByPhrase(Context context, String searchPhrase, ArrayList<MediaSearchItems.AbsItem> items) throws InterruptedException
	{
		Cursor c = null;
		try
		{
			c = MediaCursorFetcher.getPlaylists(context, searchPhrase);
			if (c != null && c.moveToFirst()) 
			{
				do 
				{
					int id = c.getInt(c.getColumnIndexOrThrow("_id"));
					String name = c.getString(c.getColumnIndexOrThrow("name"));
					int numOfSongs = (int) MediaCursorFetcher.getSongsCountForPlaylist(context, id);
					items.add(new MediaSearchItems.Playlist(id, name, numOfSongs));
					if(Thread.currentThread().isInterrupted())
					{
						throw new InterruptedException();
					}
				} while (c.moveToNext());
			}
		} 
		finally
		{			
			if (c != null)
			{				
				try
				{
					c.close();
				}
				catch (Exception e)
				{
					Log.e("PelvaZo", "MediaSerchEngine: Failed to close cursor", e);
				}
			}
		}
	}
}
