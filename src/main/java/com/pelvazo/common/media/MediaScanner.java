/*
 * Queues media-file paths for the platform media scanner and runs the callbacks registered for
 * each path once its scan returns a URI. The static state is shared: a path-keyed table of pending
 * scans, one scanner connection, and the path currently being scanned, with the last two guarded
 * by the table's lock. init must run before any post or shutdown. Each post triggers scanOne,
 * which either starts one scan or connects, and the connected and scan-completed callbacks call
 * scanOne again to drain the queue.
 */
package com.pelvazo.common.media;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.Song;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MediaScanner 
{
	/**
	 * One pending path and every callback posted for it before its scan completes.
	 */
	private static class SongScan
	{
		SongScan(String path, Runnable callback)
		{
			this.path = path;
			callbacks.add(callback);
		}
		
		String path;
		List<Runnable> callbacks = new ArrayList<Runnable>();
	}
	
	private static scannerConnection cScannerConnection;
	private static Hashtable<String, SongScan> cScanQueue = new Hashtable<String, SongScan>();
	// Path of the scan in progress, or null when idle; guarded by cScanQueue.
	private static String cScanning;

	/**
	 * Starts at most one scan at a time; the next path comes from the table's key enumeration, not
	 * from posting order.
	 */
	private static void scanOne()
	{
		if(cScannerConnection.isConnected())
		{
			synchronized(cScanQueue)
			{
				if(!cScanQueue.isEmpty() && null == cScanning)
				{
					cScanning = cScanQueue.get(cScanQueue.keys().nextElement()).path;
					cScannerConnection.scanFile(cScanning, null);
				}
			}
		}
		else
		{
			// Not connected yet: onMediaScannerConnected will call scanOne once the service is
			// bound.
			cScannerConnection.connect();
		}
	}

	public static class scannerClient
	implements MediaScannerConnection.MediaScannerConnectionClient
	{
		public void onMediaScannerConnected()
		{
			synchronized(cScanQueue)
			{
				// A scan begun on an earlier connection will not report back.
				cScanning = null;
			}
			scanOne();
		}

		/**
		 * Callbacks run outside the lock, and only when the scanner returned a URI. A failed scan
		 * still removes its entry and drops its callbacks. A path not in the table ends here
		 * without starting another scan.
		 */
		public void onScanCompleted(String path, Uri uri) 
		{
			SongScan scan;
			synchronized(cScanQueue)
			{
				scan = cScanQueue.get(path);
				cScanQueue.remove(path);
				if(null != cScanning && cScanning.equals(path))
					cScanning = null;
			}
			if(null != scan)
			{
				if(null != uri)
				{
					for (Runnable callback : scan.callbacks)
						callback.run();
				}
				scanOne();
			}
		}
	}

	public static class scannerConnection
	extends MediaScannerConnection
	{
		public scannerConnection(Context context, scannerClient client)
		{
			super(context, client);
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			super.onServiceConnected(className, service);
		}

		public void onServiceDisconnected(ComponentName className) {
			super.onServiceDisconnected(className);
		}

	}

	public static void init(Context context) {
		cScannerConnection = new scannerConnection(context, new scannerClient());
	}

	public static void shutdown()
	{
		cScannerConnection.disconnect();
	}

	/**
	 * A path that is already queued keeps one entry. For example, two posts for the same file give
	 * one scan, and its completion runs both callbacks.
	 */
	public static void postMediaScan(String path, Runnable callback)
	{
		synchronized(cScanQueue)
		{
			SongScan s = cScanQueue.get(path);
			if (s == null)
			{
				s = new SongScan(path, callback);
				cScanQueue.put(path, s);
			}
			else
			{
				s.callbacks.add(callback);
			}
		}
		scanOne();		
	}

	public static void postAlbumScan(Context context, int albumId, Runnable callback)
	{
		String path = mediaPathFromAlbumId(context, albumId);
		if (StringUtils.hasChars(path))
			postMediaScan(path, callback);
	}
	
	/**
	 * Uses the song's own path, or else looks it up by song_id in the media store. With neither,
	 * nothing is queued and the callback never runs.
	 */
	public static void postSongScan(Context context, Song song, Runnable callback)
	{
		String path = song.path;
		if(!StringUtils.hasChars(path))
		{
			path = mediaPathFromSongId(context, song.song_id);
		}
		
		if(StringUtils.hasChars(path))
		{
			postMediaScan(path, callback);
		}
	}

	/**
	 * Returns the data path of the first row for this album, with no sort order, or null when no
	 * row has one.
	 */
	private static String mediaPathFromAlbumId(Context context, int albumId) 
	{
		Cursor c = MediaScanner.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA },
				MediaStore.Audio.AudioColumns.ALBUM_ID + "=?",
				new String[] { String.valueOf(albumId) },
				null);

		if (c != null)
		{
			if(c.moveToFirst())
			{
				String path = c.getString(1);
				if(StringUtils.hasChars(path))
				{
					c.close();
					return path;
				}
			}
			c.close();
		}
		return null;
	}
	
	private static String mediaPathFromSongId(Context context, int songId)
	{
		Cursor c = MediaScanner.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA },
				MediaStore.Audio.AudioColumns._ID + "=?",
				new String[] { String.valueOf(songId) },
				null);

		if (c != null)
		{
			if(c.moveToFirst())
			{
				String path = c.getString(1);
				if(StringUtils.hasChars(path))
				{
					c.close();
					return path;
				}
			}
			c.close();
		}
		return null;
	}
	
	/**
	 * Returns null when there is no content resolver or the provider throws
	 * UnsupportedOperationException; other exceptions reach the caller.
	 */
	public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) 
	{
		Cursor c = null;

		try {
			ContentResolver resolver = context.getContentResolver();
			c = (resolver == null) ? null : resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (UnsupportedOperationException ex) {
			// provider does not support queries; report no cursor
		}

		return c;
	}
}
