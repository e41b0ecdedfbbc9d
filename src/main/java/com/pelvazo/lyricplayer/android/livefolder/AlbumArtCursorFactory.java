/*
 * Supplies SQLite cursors whose getBlob ignores the column asked for. Instead it returns the bytes
 * of a cached thumbnail file, found from the current row's "description" and "name" columns. All
 * other cursor behaviour is inherited unchanged.
 */
package com.pelvazo.lyricplayer.android.livefolder;

import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.pelvazo.lyricplayer.android.common.AlbumArt;
import com.pelvazo.common.Log;

import java.io.File;
import java.io.FileInputStream;

public class AlbumArtCursorFactory implements SQLiteDatabase.CursorFactory {
	
	/**
	 * SQLiteDatabase calls this for each query run with this factory, so every row set from such a
	 * query gets the album-art getBlob.
	 */
	public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
		AlbumArtCursor cursor = new AlbumArtCursor(db, masterQuery, editTable, query);
		return cursor;
	}
	
	public class AlbumArtCursor extends SQLiteCursor {
		public AlbumArtCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}
		
		@Override
		public boolean onMove(int oldPosition, int newPosition) {
			return super.onMove(oldPosition, newPosition);
		}
		
		@Override
		public CursorWindow getWindow() {
			return super.getWindow();
		}
		
		@Override
		public void fillWindow(int position, CursorWindow window) {
			super.fillWindow(position, window);
		}

		/**
		 * Returns null when the cached file does not exist, or when an error happens before the
		 * buffer is allocated.
		 */
		@Override
		public byte[] getBlob(int columnIndex) {
			Log.d("PelvaZo", "Album art cursor: getBlob()");
			byte[] buffy = null;
			try {
				// Get the current art using AlbumArt interface
				String artistName = this.getString(this.getColumnIndexOrThrow("description"));
				String trackName = this.getString(this.getColumnIndexOrThrow("name"));
				// The current row's description and name are passed as artist and track, with
				// "thumb" selecting the cached size.
				String filePath = AlbumArt.getCachedAlbumArtFilePath(artistName, trackName, null, "thumb");

				File f = new File(filePath);
				if (!f.exists()) { return buffy; }
								
				// The buffer is sized to the whole file, with the length narrowed to int.
				buffy = new byte[(int)f.length()];
				FileInputStream stream = new FileInputStream(f);
				stream.read(buffy);
				stream.close();
			} catch (Exception e) {
				// If reading fails after allocation, the allocated array is still returned below.
				Log.e("PelvaZo", "Could not get live folder album art", e);
			}
			return buffy;
		}
	}
}
