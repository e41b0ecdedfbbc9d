package com.pelvazo.common.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Video;
import android.provider.Settings;

import com.pelvazo.common.FileUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.db.SQLUtils;
import com.pelvazo.common.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains generic utility functions for music and media playback
 *
 * All functions are static and accessed as "MediaStoreUtils.ftenName()"
 */
public class MediaStoreUtils {

	/**
	 * Add songs to a user-created playlist
	 * @param ctx The application's context
	 * @param ids Array of audio IDs to add
	 * @param pls_id The ID of the playlist to add songs to
	 */
	static public void addSongsToPlaylist(Context ctx, int[] ids, long pls_id) {

		// Make sure there are songs to add
		if (ids == null) {
			// An empty array still runs the count query and then calls bulkInsert with no rows.
			return;
		}

		// Determine position and create documents to insert into playlist
		int count = ids.length;
		ContentValues[] values = new ContentValues[count];
		ContentResolver rslv = ctx.getContentResolver();
		String[] colArg = {"count(*)"};

		// New members are numbered after the current row count, e.g. with 4 members and 3 ids the
		// PLAY_ORDER values are 4, 5 and 6. This relies on existing orders running from 0 without
		// gaps, otherwise a new order can equal an existing one.
		Uri lURI = MediaStore.Audio.Playlists.Members.getContentUri("external", pls_id);
		Cursor cur = rslv.query(lURI, colArg, null, null, null);
		cur.moveToFirst();
		int base = cur.getInt(0);
		cur.close();

		// Add elements to each Content Value object
		for (int i = 0; i < count; i++) {
			values[i] = new ContentValues();
			values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + i));
			values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Integer.valueOf(ids[i]));
		}

		rslv.bulkInsert(lURI, values);
	}

	/**
	 * Creates an array of the user created playlist ids
	 * @param ctx The application's context
	 * @return Array of integers representing playlist ids
	 */
	static public int[] getPlaylistIds(Context ctx) {
		Cursor c = MediaCursorFetcher.getPlaylists(ctx, null);

		int j, size = 0;
		if (c != null) {
			size = c.getCount();
		}
		// The array has one more slot than there are playlists, so index 0 can hold -1 ahead of
		// the real ids. With 3 playlists the result is {-1, a, b, c}. With no cursor or no rows it
		// is just {-1}.
		int[] ids = new int[size+1];

		// The first slot always holds -1
		j = 1;
		ids[0] = -1;

		// The loop also stops at the array length, in case the cursor yields more rows than
		// getCount reported.
		if ((size > 0) && c.moveToFirst()) {
			do {
				ids[j] = c.getInt(0);
				j++;
			} while(c.moveToNext() && j < ids.length);
		}

		if (c != null) {
			c.close();
		}

		return ids;
	}

	/**
	 * Returns the path to a file based on its URI
	 */
	static public String getPathFromURI(Context ctx, String URI) {
		Uri resultURI = Uri.parse(URI);
		String scheme=resultURI.getScheme();
		String strPath=null;

		if ("content".equals(scheme)) {
			strPath=getFilePathFromContentUri(ctx, URI);
		} else if ("file".equals(scheme)) {
			strPath=resultURI.getPath();
		} else {
			Log.w("Unexpected URI scheme: "+URI);
		}
		return strPath;
	}

	/**
	 * Return the file path given a Uri
	 * @param ctx - The application's context
	 * @param uri - The query uri
	 * @return file path
	 */
	public static String getFilePathFromContentUri(Context ctx, String uri) {
		String returnValue=null;
		ContentResolver res = ctx.getContentResolver();
		Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] cols = { MediaStore.Images.Media.DATA };
		String where = MediaStore.Images.Media._ID+"=?";
		// The last path segment of the URI is looked up as an id in the external images table
		// only. A content URI for any other kind of media can match an unrelated image or nothing.
		// If nothing matches, the result is null.
		Cursor c = res.query(imageUri , cols, where, new String[] { Uri.parse(uri).getLastPathSegment() }, null);
		// If more than one row matches, the last row's DATA value is the one returned.
		while (c.moveToNext()) {
			returnValue = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
		}
		c.close();
		return returnValue;
	}

	/**
	 * Information we need to know about a bitmap
	 */
	static public class BitmapInfo implements Parcelable {
		public int iOrientation;
		public String strPath;

		public BitmapInfo() {
		}

		@Override
		public String toString() {
			StringBuilder sb=new StringBuilder();
			sb.append("[");
			sb.append(strPath);
			sb.append(" : ");
			sb.append(iOrientation);
			sb.append("]");
			return sb.toString();
		}

		/**
		 * Fields are read in the same order writeToParcel writes them, path first and orientation
		 * second. Both methods must change together.
		 */
		private BitmapInfo(Parcel p) {
			strPath=p.readString();
			iOrientation=p.readInt();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeString(strPath);
			out.writeInt(iOrientation);
		}
		
		public static final Parcelable.Creator<BitmapInfo> CREATOR=new Parcelable.Creator<BitmapInfo>() {
			public BitmapInfo createFromParcel(Parcel in) {
				return new BitmapInfo(in);
			}

			public BitmapInfo[] newArray(int len) {
				return new BitmapInfo[len];
			}
		};
	}

	// Get the orientation and path of the image associated with a URI
    public static BitmapInfo getBitmapInfoFromImageUri(Context ctx, Uri uri)
	{
		BitmapInfo bmi=null;
    	Cursor c=MediaCursorFetcher.getImage(ctx, uri);
    	try
    	{
	    	if (c==null)
	    		return bmi;
	    	// Only the first row is read. If there are no rows, the result is null rather than an
	    	// empty BitmapInfo.
	    	if (c.moveToFirst())
	    	{
	    		bmi=new BitmapInfo();
	    		bmi.iOrientation=c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
	    		bmi.strPath=c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
	    	}
    	}
    	finally {
    		if (c!=null)
    			c.close();
    	}
    	return bmi;
    }

	// Get the file path of the image associated with a URI
    public static String getFilePathFromImageUri(Context ctx, Uri uri)
	{
    	String path=null;
    	Cursor c=MediaCursorFetcher.getImage(ctx, uri);
    	try
    	{
	    	if (c==null)
	    		return path;
	    	while(c.moveToNext()) {
				path=c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
	    	}
    	}
    	finally {
    		if (c!=null)
    			c.close();
    	}
    	return path;
    }

	/**
	 * Clears all songs from a user-created playlist
	 * @param ctx The application's context
	 * @param pls_id The ID of the playlist to clear
	 */
	static public void clearPlaylist(Context ctx, long pls_id) {

		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", pls_id);
		ContentResolver resolver = ctx.getContentResolver();
		resolver.delete(uri, null, null);
	}

	/**
	 * Adds the songs belonging to an artist to a user-created playlist
	 * @param ctx The application's context
	 * @param art_id  The ID of the artist
	 * @param pls_id The ID of the playlist to add songs to
	 */
	static public void addArtistToPlaylist(Context ctx, int art_id, int pls_id) {
		// The zero arguments leave the album and playlist filters unset, so the cursor holds only
		// the songs matched by art_id.
		Cursor c = MediaCursorFetcher.getSongIDs(ctx, 0, art_id, 0, null, false);
		if (c != null) {
			int[] ids;
			try {
				ids = SQLUtils.getAllIds(c);

				if (ids != null && ids.length > 0) {
					addSongsToPlaylist(ctx, ids, pls_id);
				}
			}
			finally {
				c.close();
			}
		}
	}

	/**
	 * Adds the songs belonging to an album to a user-created playlist
	 * @param ctx The application's context
	 * @param alb_id The ID of the album
	 * @param pls_id The ID of the playlist to add songs to
	 */
	static public void addAlbumToPlaylist(Context ctx, int alb_id, int pls_id) {
		// Same as above, with only the album filter set.
		Cursor c = MediaCursorFetcher.getSongIDs(ctx, alb_id, 0, 0, null, false);

		if (c != null) {
			int[] ids;
			try {
				ids = SQLUtils.getAllIds(c);
				if (ids != null && ids.length > 0) {
					addSongsToPlaylist(ctx, ids, pls_id);
				}
			}
			finally {
				c.close();
			}
		}
	}
	
	/**
	 * Removes songs from a user-created playlist
	 * @param ctx The application's context
	 * @param audioIds Array of audio IDs to be removed from the playlist
	 * @param playlistId The ID of the playlist to be affected
	 * @return int The number of rows affected
	 */
	static public int removeSongsFromPlaylist(Context ctx, /* const */ int[] audioIds, long playlistId) {
		int lSize;
		
		if (audioIds == null) {
			lSize = 0;
		} else {
			ContentResolver lResolver = ctx.getContentResolver();
			Uri lUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
			// A non-null empty array produces " IN ()" here, because only
			// removeItemsFromPlaylistByItemIds checks for an empty array.
			lSize = lResolver.delete(lUri, MediaStore.Audio.Playlists.Members.AUDIO_ID + makeINFromIDs(audioIds), null);
		}
		
		return lSize;
	}

	/**
	 * Removes items from a user-created playlist based on their audio ids
	 * @param ctx The application's context
	 * @param playlistItemIds Array of audio IDs to be removed from the playlist
	 * @param playlistId The ID of the playlist to be affected
	 * @return int The number of rows affected
	 */
	static public int removeItemsFromPlaylistBySongIds(Context ctx, /* const */ int[] playlistItemIds, long playlistId) {
		int lSize;
		
		if (playlistItemIds == null) {
			lSize = 0;
		} else {
			ContentResolver lResolver = ctx.getContentResolver();
			Uri lUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
			lSize = lResolver.delete(lUri, MediaStore.Audio.Playlists.Members.AUDIO_ID + makeINFromIDs(playlistItemIds), null);
		}
		
		return lSize;
	}
	
	/**
	 * Removes items from a user-created playlist based on their playlist item ids
	 * @param context The application's context
	 * @param playlistItemIds Array of item IDs to be removed from the playlist
	 * @param playlistId The ID of the playlist to be affected
	 * @return int The number of rows affected
	 */
	static public int removeItemsFromPlaylistByItemIds(Context context, /* const */ int[] playlistItemIds, long playlistId) {
		int lSize;
		
		if ((playlistItemIds == null) || (playlistItemIds.length == 0)) {
			lSize = 0;
		} else {
			ContentResolver lResolver = context.getContentResolver();
			Uri lUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
			// This matches on the playlist member row _ID, not on AUDIO_ID. A song that appears
			// twice in the playlist loses only the rows whose item ids were given.
			lSize = lResolver.delete(lUri, MediaStore.Audio.Playlists.Members._ID + makeINFromIDs(playlistItemIds), null);
		}
		
		return lSize;
	}
	
	/**
	 * Removes a user-created playlist
	 * @param ctx The application's context
	 * @param playlistId The ID of the playlist to be affected
	 * @return int The number of rows affected
	 */
	static public int removePlaylist(Context ctx, long playlistId) {
		ContentResolver resolver = ctx.getContentResolver();
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId);
		int lSize = resolver.delete(uri, null, null);
		return lSize;
	}

	/**
	 * Removes a list of songs from the MediaStore content provider and sdcard
	 * @param ctx The application's context
	 * @param list Array of integers corresponding to song ids
	 */
	static public void removeSongsFromStorage(Context ctx, /* const */ int[] list) {
		if (list != null) {
			final String[] cols = { Audio.AudioColumns._ID, // 0
					Audio.AudioColumns.DATA,                // 1
					Audio.AudioColumns.ALBUM_ID };          // 2
			

			String lWhere = Audio.AudioColumns._ID + makeINFromIDs(list);
			Uri lUri = Audio.Media.EXTERNAL_CONTENT_URI;
			// The paths are queried before the MediaStore rows are deleted, because once the rows
			// are gone the file locations can no longer be read.
			Cursor c = ctx.getContentResolver().query(lUri, cols, lWhere, null, null);

			if (c != null) {
				// Delete from MediaStore
				ctx.getContentResolver().delete(lUri, lWhere, null);

				// Now delete actual files from storage card
				c.moveToFirst();
				// The cursor advances on both the normal path and the SecurityException path, so
				// one unreadable file cannot make the loop spin forever. A failed delete is only
				// logged, and the MediaStore row is already gone by then.
				while( !c.isAfterLast() ) {
					String name = c.getString(1);
					File f = new File(name);
					try { 
						if ( !f.delete() ) {
							Log.e("PelvaZo", "Failed to delete file " + name);
						}
						c.moveToNext();
					} catch (SecurityException ex) {
						c.moveToNext();
					}
				}
				c.close();
			}

			// Force the media content provider to update itself
			ctx.getContentResolver().notifyChange(Uri.parse("content://media"), null);
		}
	}
	
	// Removes an entire album from the SD card
	static public void removeAlbumFromStorage(Context ctx, int alb_id) {
		// Delete songs
		Cursor c = MediaCursorFetcher.getSongs(ctx, alb_id, 0, 0, null);
		if (c != null) {
			int[] list;
			try {
				list = SQLUtils.getAllIds(c);
				if (list!= null && list.length > 0) {
					removeSongsFromStorage(ctx, list);
				}
			} finally {
				c.close();
			}
		}
		
	} // End remove album
	
	// Removes an entire artist from the SD card
	static public void removeArtistFromStorage(Context ctx, int art_id) {
		Cursor c;
		int[] list;
		// Delete songs
		c = MediaCursorFetcher.getSongs(ctx, 0, art_id, 0, null);
		if (c != null) {
			try {
				list = SQLUtils.getAllIds(c);
				if (list != null && list.length > 0) {
					removeSongsFromStorage(ctx, list);
				}
			} finally {	
				c.close();
			}
		}
	} // End removeArtistFromStorage
	
	/**
	 * This removes only the MediaStore rows. No video files are deleted from storage here.
	 */
	public static void removeLocalVideoFromStorage(Context ctx, /*const */ int [] video_ids) {
		if(video_ids != null) {
			String lWhere = Video.VideoColumns._ID + makeINFromIDs(video_ids);
			ctx.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,lWhere, null);
			ctx.getContentResolver().notifyChange(Uri.parse("content://media"), null);
		}
	} // removeLocalVideoFromStorage(Context, int)
	
	/**
	 * Builds the " IN (a,b,c)" tail of a WHERE clause from the ids, e.g. {3, 7, 9} gives " IN
	 * (3,7,9)". The numbers are inlined, not bound as arguments. An empty array gives " IN ()", so
	 * callers that can pass one must check length first.
	 */
	private static String makeINFromIDs(int [] list) {
		StringBuilder where = new StringBuilder();
		where.append(" IN (");
		for(int i=0; i<list.length; i++) {
			where.append(list[i]);
			if(i < (list.length-1)) {
				where.append(",");
			}
		}
		where.append(")");
		return where.toString();
		
	}

	/**
	 * Creates a user-created playlist
	 * @param ctx The application's context
	 * @param name The name of the playlist
	 * @return int The ID of the playlist
	 */
	static public int createPlaylist(Context ctx, String name) {

		int id = 0;
		if (StringUtils.hasChars(name)) {
			ContentResolver res = ctx.getContentResolver();

			ContentValues values = new ContentValues(1);
			values.put(MediaStore.Audio.Playlists.NAME, name);

			Uri uri = res.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
			try {
				// The new playlist id is taken from the last segment of the URI returned by
				// insert. The method returns 0 when the name is empty or that segment is not a
				// number.
				id = Integer.parseInt(uri.getLastPathSegment());
			} catch (NumberFormatException e) {
				// This should never happen
				id = 0;
			}
		}
		return id;
	}

	static public int renamePlaylist(Context ctx, String newName, int playlistId) {
		if (StringUtils.hasChars(newName)) {
			ContentResolver resolver = ctx.getContentResolver();
			ContentValues values = new ContentValues(1);
			values.put(MediaStore.Audio.Playlists.NAME, newName);
			try {
				resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, 
						MediaStore.Audio.Playlists._ID + " = ?", 
						new String[] { String.valueOf(playlistId) });
			} catch (NumberFormatException e) {
				// This should never happen
			}
		}
		
		// The given id is returned whether or not the update matched any row.
		return playlistId;
	}

	/**
	 * Finds next available default playlist name
	 * @param context The application's context
	 * @param NAME The base of the playlist name
	 * @return The base name followed by the next unused number
	 */
	static public String getDefaultPlaylistName(Context context, String NAME) {
		int highest = 0;
		
		final String [] cols = {"name"};
		ContentResolver res = context.getContentResolver();
		
		Cursor c = null;
		
		try {
			c = res.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, null, null, null);
			// NAME is put into the regex unquoted, so any regex characters in it change the
			// pattern. Because find() is used, "Playlist 3" also matches inside a longer name.
			// With names "Playlist 2" and "Playlist 5" the result is "Playlist 6". With none, it
			// is "Playlist 1".
			Pattern p = Pattern.compile(NAME + "\\s+(\\d*)");
			
			while (c.moveToNext()) {
				String playlistName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
				Matcher m = p.matcher(playlistName);
				
				while (m.find()) {
					String s = m.group(1);
					
					// Check that we parsed an actual number
					int a = 0;
					// The digit group may be empty, e.g. "Playlist " followed by trailing spaces.
					// A failed parse then counts as 0.
					try {
						a = Integer.parseInt(s);
					} catch (Exception e) { }
					
					// Reset highest if necessary
					if (a > highest) {
						highest = a;
					}
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		highest++;
		return new StringBuilder(String.valueOf(NAME)).append(" ").append(highest).toString();
	}
	
	/** 
	 * Get the song info at the given index pos on a playlist 
	 */
	static public Song getSongAtPlaylistPos(Context ctx, int pls_id, int pos) {
	    Song ret = null;
		// Passing -1 for album and artist with a playlist id selects that playlist's songs. The
		// position is a zero-based row index into that cursor.
		Cursor c = MediaCursorFetcher.getSongs(ctx, -1, -1, pls_id, "");
		// Get the element at pos
		if (c.moveToPosition(pos)) {
			try {
				ret = new Song(ctx, c);
			} catch (Song.SongNotFoundException e) {
				// Song not found, return null
			} finally {
				c.close();
			}
		} else {
			c.close();
		}
	    return ret;	    
	} // getSongAtPlaylistPos(Context, int, int)

	// Get the id of a playlist with the given name. Returns first one if multiple exist.
	static public Integer getPlaylistId(Context context, String playlistName) {
		final String [] cols = {"_id"};
		Integer id=null;
		ContentResolver res = context.getContentResolver();
		
		Cursor c = res.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, 
			cols,
			MediaStore.Audio.PlaylistsColumns.NAME+" = ?",
			new String[]{playlistName},
			null);
		if (c!=null) {
			try {
				// Playlist names are not unique. Only the first matching row is used, and null
				// means no match.
				c.moveToFirst();
				if (!c.isAfterLast()) { 
					id=Integer.valueOf(c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID)));
				}
			}finally{
				if (c!=null)
					c.close();
			}
		}	
		return id;
	}
	
	/**
	 * Gets the total songs in the MediaStore database
	 * @param ctx The application's context
	 * @return int The number of songs in the MediaStore database
	 */
	static public int getSongCount(Context ctx) {
		int ret=0;
		Cursor cur=MediaCursorFetcher.getSongCount(ctx);
		try
		{
			if (cur!=null && cur.moveToFirst())
			{
				ret=cur.getInt(0);
			}
		}
		finally
		{
			if (cur!=null)
				cur.close();
		}
		return ret;
	}

	/**
	 * Sets the default ringtone, we assume it is already written to storage and indexed, we just set the audio file object as a ringtone and the default ringtone
	 * @param context The application's context
	 * @param ringtoneId The content id of the actual song
	 * @return a string - title of set ringtone - if it was successful, otherwise null
	 */
	public static String setRingtone(Context context, long ringtoneId) {
	    ContentResolver resolver = context.getContentResolver();
	    Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
	    Uri ringUri = ContentUris.withAppendedId(uri, ringtoneId);

	    try {
	        ContentValues values = new ContentValues(2);
	        values.put(Audio.AudioColumns.IS_RINGTONE, "1");
	        values.put(Audio.AudioColumns.IS_ALARM, "1");
	        resolver.update(ringUri, values, null, null);
	    } catch (UnsupportedOperationException ignored) {
	    	return null;
	    }

	    String[] cols = {Audio.Media._ID, Audio.Media.DATA, Audio.Media.TITLE};
		String where = Audio.Media._ID+"=" + ringtoneId;
		Cursor c = resolver.query(Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null, null);
		// Verify that there is exactly one result
		try
		{
			// The title is returned, and the system ringtone set, only when exactly one row has
			// this id. The IS_RINGTONE and IS_ALARM flags are already written before this check.
			if (c == null || c.getCount() != 1) {
				return null;
			}

			c.moveToFirst();
			Settings.System.putString(resolver, Settings.System.RINGTONE, ringUri.toString());
			return c.getString(2);
		}
		finally
		{
			if (c!=null)
				c.close();
		}
	}

	/**
	 * Checks whether the MediaScanner is scanning the external volume
	 * @param ctx The application's context
	 * @return boolean Indicates whether the MediaScanner is scanning
	 */
	static public boolean isMediaScannerScanning(Context ctx) {

		ContentResolver res = ctx.getContentResolver();
		boolean result = false;
		Cursor c = res.query(MediaStore.getMediaScannerUri(), new String[] {MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
		if (c != null) {
			// The result is true only while the scanner reports the "external" volume. A scan of
			// any other volume returns false.
			if (c.getCount() == 1) {
				c.moveToFirst();
				result = "external".equals( c.getString(0) );
			}
			c.close();
		}
		return result;
	} // End isMediaScannerScanning

	static public int getSongIdFromPath(Context ctx, String path) {
		String sortOrder=Audio.Media.TITLE_KEY;
		StringBuilder sb = new StringBuilder();
		sb.append(MediaStore.Audio.AudioColumns.DATA+" = ?");
		ContentResolver res = ctx.getContentResolver();
		String[] cols = {Audio.Media._ID};
		// Only rows flagged as music match. The method returns 0 when nothing matches or the query
		// throws.
		sb.append(" AND " + Audio.AudioColumns.IS_MUSIC + "=1");
		Cursor c = res.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, sb.toString(), new String[]{path}, sortOrder);
		int id = 0;
		if (c!=null)
		{
			try {
				if (c.moveToFirst()) {
					id = c.getInt(0);
				}
			} catch (Exception e) {
				
			}
			finally {
				if (c!=null)
					c.close();
			}
		}
		return id;
	}
	
	public static boolean songHasArtistTitle(Song song) {
		if (song != null) {
			return isStringValidMetaData(song.artist) && isStringValidMetaData(song.title);
		}
		return false;
	}
	
	public static boolean isStringValidMetaData(String str) {
		return (StringUtils.hasChars(str) && !MediaStore.UNKNOWN_STRING.equals(str));
	}

	public static Song createSongFromPath(Context context, String path, Bundle bundle) {
		int id = getSongIdFromPath(context, path);
		
		Song song;
		
		try {
			// If the lookup fails, including when the id is 0, an empty Song is used instead, so
			// the method always returns a Song whose path is set.
			song = new Song(context, id);
		} catch (Exception e) {
			Log.e("Could not locate song at " + path);
			song = new Song();
		}
		
		song.song_type = Song.TYPE_MUSIC_LOCAL;
		
		if(bundle != null) {
			// The extra values are applied only when the state-request flag is true. They then
			// overwrite the title and artist read from the store, even with null.
			if(bundle.getBoolean("com.pelvazo.lyricplayer.SONG_STATE_REQUEST", false)) {
				song.song_state_requested = true;
				song.extern_song_id = bundle.getString("com.pelvazo.lyricplayer.EXTERN_ID");
				song.start_offset = bundle.getInt("com.pelvazo.lyricplayer.SONG_OFFSET", 0);
				song.album_art_url = bundle.getString("com.pelvazo.lyricplayer.ALBUM_ART_PATH");
				song.title = bundle.getString("com.pelvazo.lyricplayer.SONG_TITLE");
				song.artist = bundle.getString("com.pelvazo.lyricplayer.ARTIST");
				song.lyricsDisabled = bundle.getBoolean("com.pelvazo.lyricplayer.DISABLE_LYRICS", false);
			}
		}
		
		song.path = path;
		
		return song;
	} // End createSongFromPath(Context, String)
	
	public static List<Song> createLocalSongsFromIntent(Context context, Intent intent) {
		final Uri uri = intent.getData();
        final String scheme = uri.getScheme();
        final String type = intent.getType();
        List<Song> songs = new ArrayList<Song>();

        if ("file".equals(scheme)) {
	
        	String[] files= FileUtils.getUnixPathsFromURI(intent.getData());
        	if (files!=null)
        	{
        		for(int i=0; i<files.length; i++) {
            		songs.add(createSongFromPath(context, files[i], intent.getExtras()));
            	}
        	}

        } else if ("content".equals(scheme))  {
        	
        	int id = 0;
        	try {
				// A content URI must end in a numeric id, otherwise the method returns null, not
				// an empty list.
				id = Integer.parseInt(uri.getLastPathSegment());
			} catch (NumberFormatException e1) {
				Log.d("Action ignored: " + intent.getAction() + ".  Content ID malformed or missing");
				return null;
			}
			
			Cursor cursor = null;

			if ("vnd.android.cursor.item/album".equals(type)) {
				cursor = MediaCursorFetcher.getSongIDs(context, id, 0, 0, "", false);
			} else if ("vnd.android.cursor.item/artist".equals(type)) {
				cursor = MediaCursorFetcher.getSongIDs(context, 0, id, 0, "", false);
			} else if ("vnd.android.cursor.dir/audio".equals(type)) {
				cursor = MediaCursorFetcher.getSongById(context, id);
			} else if ("vnd.android.cursor.item/playlist".equals(type)) {
				cursor = MediaCursorFetcher.getSongIDs(context, 0, 0, id, "", false);
			} else {
				Log.d("Invaid MIME type: " + intent.getType());
				return null;
			}
			
			// An empty cursor gives null. Any song that cannot be loaded discards the whole list
			// and also gives null.
			if (cursor.getCount() < 1) {
				cursor.close();
				return null;
			}
			
			try {

				// In the case of a user playlist, the song ids live in the audio_id column
				int col_idx;
				if ("vnd.android.cursor.item/playlist".equals(type)) {
					// Playlist member rows keep the song id in audio_id, since their own _id is
					// the member row id.
					col_idx = cursor.getColumnIndex("audio_id");
				} else {
					// Else, they're in the _id column
					col_idx = cursor.getColumnIndex("_id");
				}
				// Fetch all song IDs from the cursor
				while (cursor.moveToNext()) {
					songs.add(new Song(context, cursor.getInt(col_idx)));				
				}
			
			} catch (Song.SongNotFoundException e) {
				Log.e(e.getMessage());
				return null;
			} finally {
				cursor.close();
			}
			
		} // Content not "file"
        
        return songs;
		
	} // End createSongsFromIntent
	
	public static int getSongIdFromTitleArtist(Context context, String title, String artist) {
		// Find the id of the song object
		Cursor cursor = null;
		int id = 0;
		try {		
			cursor = MediaCursorFetcher.getSongByTitleOrArtist(context, title, artist);
			if (cursor != null) {
				// The loop skips rows until it finds a positive id. If none is found, the result
				// is 0.
				for(cursor.moveToFirst(); !cursor.isAfterLast() && id <= 0; cursor.moveToNext()) {			
					id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

}
