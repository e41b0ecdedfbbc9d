package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.legacy.SQLDataHelper;
import com.pelvazo.common.Log;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.provider.MediaStore.MediaColumns;

/**
 * Handles the importing of data for our SQL Library: all songs and playlists
 * from the native Media Provider.
 */
public class LibraryParser {
        
	/**
	 * Thrown when the music library is empty
	 */
	public class EmptyLibraryException extends Exception {
        /**
         * The exception is an inner class, so creating it needs a LibraryParser instance.
         */
        private static final long serialVersionUID = 56549875421776147L;

        @Override
        public String getMessage() {
                return "The music library is currently empty";
        }
	}

	public interface ParserStatusListener {
		public void onParserStatusChanged(int progress, int total);
	}
	
	private ParserStatusListener mListener;
	private Context mCtx = null;

	public static final int MESSAGE_PROGRESS_UPDATE = 16;

	public LibraryParser(Context context) {
		mCtx = context;
	}

	/**
	 * Loops through all audio items on the phone and adds them to the library
	 * and playlists in our database
	 */
	public void importMediaProvider() {            
		Log.v("PelvaZo", "Starting Media provider import process");
		String[] projection = {
                        MediaColumns._ID,
                        AudioColumns.ARTIST,
                        AudioColumns.ALBUM,
                        AudioColumns.ALBUM_ID,
                        AudioColumns.TITLE,
                        AudioColumns.TRACK,
                        MediaColumns.DATA,
                        AudioColumns.IS_MUSIC
		};
		
		String[] playlist_projection = {
                Playlists._ID,
                Playlists.NAME,
                Playlists.DATA
		};

		// Opened writable because the import deletes and re-adds rows.
		SQLDataHelper db = new SQLDataHelper(this.mCtx, false);

		// Start with a clean library, we clear it all out and then re-add it
		// this keeps everything in sync with the media provider/phone
		db.deleteLocalSongs();

		// Open the cursors for both songs and playlists
		ContentResolver cr = this.mCtx.getContentResolver();
		// Only rows flagged as music are imported, the same rows isUpdateNeeded counts.
		Cursor media = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, projection, "is_music = 1", null, null);
		Cursor playlists = cr.query(Playlists.EXTERNAL_CONTENT_URI, playlist_projection, null, null, null);

		// Estimate the total number of songs we are about to import
		// in order to give an accurate percentage in the progress bar
		int total = 0;
		if (media != null)
			total += media.getCount();
		if (playlists != null)
			total += playlists.getCount();

		int status = 0;

		/**
		 * Iterate the media cursor and import all songs into our song table
		 */
		if (media != null) {
			if (media.moveToFirst()) {
				do {
					String file = media.getString(media.getColumnIndexOrThrow(MediaColumns.DATA));
					String title = media.getString(media.getColumnIndexOrThrow(AudioColumns.TITLE));
					String artist = media.getString(media.getColumnIndexOrThrow(AudioColumns.ARTIST));
					String album = media.getString(media.getColumnIndexOrThrow(AudioColumns.ALBUM));
					String track = media.getString(media.getColumnIndexOrThrow(AudioColumns.TRACK));

					// The provider's "<unknown>" artist is stored under a readable name.
					if (artist != null && artist.equals("<unknown>")) {
						artist = "Unknown Artist";
					}

					// Type 1 marks songs from the phone, the same type isUpdateNeeded counts.
					db.addSong(file, title, artist, album, track, 1);
					status++;
					if (this.mListener != null) {
						this.mListener.onParserStatusChanged(status, total);
					}
				} while (media.moveToNext());
			}
			media.close();
		}

		// Remove all playlists that we have imported from the phone
		db.deletePlaylistsByType(4);

		/**
		 * Iterate through all playlists within the media provider, and load the files within each
		 */
		if (playlists != null) {
			if (playlists.moveToFirst()) {
				do {
					int playlistID = playlists.getInt(playlists.getColumnIndexOrThrow(Playlists._ID));
					String name = playlists.getString(playlists.getColumnIndexOrThrow(Playlists.NAME));
					String file = playlists.getString(playlists.getColumnIndexOrThrow(Playlists.DATA));

					int localID = db.createPlaylist(name, 4, file);

					// A failed playlist is skipped without advancing status, so progress may end
					// below total.
					if (localID < 0)
						continue; /* the add failed */

					// Setup the cursor to iterate through all songs in this playlist
					String[] playlist_members_projection = {
		                Playlists.Members._ID,
		                Playlists.Members.AUDIO_ID,
					};
					// Members are read from the playlist's own "members" path, built from its
					// provider id.
					Uri idUri = Playlists.EXTERNAL_CONTENT_URI.buildUpon().appendPath(Integer.toString(playlistID)).appendPath("members").build();
					Cursor crPlaylists = cr.query(idUri, playlist_members_projection, null, null, null);
					if (crPlaylists != null && crPlaylists.moveToFirst()) {
						do {
							String proj[] = {
									MediaColumns._ID,
									MediaColumns.DATA, };
							// Get the songID from the playlist
							int songId = crPlaylists.getInt(crPlaylists.getColumnIndexOrThrow(Playlists.Members.AUDIO_ID));
							// Get the songFile from the database, using the songID
							Cursor tmpCsr = cr.query(Media.EXTERNAL_CONTENT_URI, proj, MediaColumns._ID + " = " + Integer.toString(songId), null, null);
							// Members whose audio row no longer exists are silently dropped.
							if (tmpCsr.moveToFirst()) {
								db.addSongToPlaylist(localID, tmpCsr.getString(tmpCsr.getColumnIndexOrThrow(MediaColumns.DATA)));
							}
							tmpCsr.close();
						} while (crPlaylists.moveToNext());
					}
					if (crPlaylists != null) {
						crPlaylists.close();
					}

					status++;
					if (this.mListener != null) {
						this.mListener.onParserStatusChanged(status, total);
					}
				} while (playlists.moveToNext());
			}
			playlists.close();
		}

		db.close();
		Log.v("PelvaZo", "Finished Media provider import process");
	}

	public void setParserStatusListener(ParserStatusListener listener) {
		this.mListener = listener;
	}

	public void clearLibrary() {
		SQLDataHelper db = new SQLDataHelper(mCtx, false);
		db.clearLibraryKeepPlaylists();
		db.close();
	}

	/**
	 * Compares the number of songs in our library with the number of songs in
	 * the media scanner, if they differ we need to scan the library.
	 * 
	 * @param ctx
	 * @return true if the library is out of date, false otherwise
	 */
	public static boolean isUpdateNeeded(Context ctx) {
		/* Get the size of our library */
		SQLDataHelper db = new SQLDataHelper(ctx, true);
		int lib_count = db.getSongCountByType(1);
		db.close();
		/* Get the size (number of files found) in the Media Provider */
		String[] projection = { MediaColumns._ID,	};
		ContentResolver cr = ctx.getContentResolver();
		Cursor media = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, projection, "is_music = 1", null, null);
		// With no provider cursor the library is treated as current.
		if (media == null) {
			return false;
		}
		int scanner_count = media.getCount();
		media.close();
		Log.v("PelvaZo", "Lib: " + lib_count + ", scanner: " + scanner_count);
		// Only the counts are compared, so one song swapped for another goes unnoticed.
		return lib_count != scanner_count;
	}
}
