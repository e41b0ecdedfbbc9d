/*
 * Playlist of media store audio IDs, built on AbstractSongPlaylist with each ID serving as both
 * the media and its ID. Every add method funnels into one query, MediaCursorFetcher.getSongIDs,
 * with album, artist and playlist IDs, passing 0 for the filters a caller does not set. It then
 * inserts the _ID column, in cursor order, at the given position. The OrThrow variants log and
 * rethrow; the boolean variants catch the exception and return false. Persistence writes the
 * current order into the stored playlist with this playlist's ID and restores it through the same
 * query.
 */
package com.pelvazo.common.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;

import java.io.Serializable;

public class SongIdPlaylist extends AbstractSongPlaylist<Integer> {

	private static final long serialVersionUID = 664245911774089297L;
	private static final SongIdFactory FACTORY = new SongIdFactory();

	public SongIdPlaylist() {
		super(FACTORY, null);
	}

	@Override
	protected final Integer getMediaId(Integer media) {
		return media;
	}

	public final void addSongsByArtistOrThrow(Context context, int id, int position) throws Exception {
		addSongsByAlbumAndArtistOrPlaylistOrThrow(context, 0, id, 0, position);
	}

	public final boolean addSongsByArtist(Context context, int id, int position) {
		return addSongsByAlbumAndArtist(context, 0, id, position);
	}

	public final void addSongsByAlbumOrThrow(Context context, int id, int position) throws Exception {
		addSongsByAlbumAndArtistOrPlaylistOrThrow(context, id, 0, 0, position);
	}

	public final boolean addSongsByAlbum(Context context, int id, int position) {
		return addSongsByAlbumAndArtist(context, id, 0, position);
	}

	/**
	 * Exceptions from both the query and addSongsFromCursor are logged and rethrown unchanged, and
	 * the cursor is closed in either case.
	 */
	public final void addSongsByAlbumAndArtistOrPlaylistOrThrow(Context context, int aid, int artist_id, int pid, int position) throws Exception {
		try {
			Cursor c = MediaCursorFetcher.getSongIDs(context, aid, artist_id, pid, null,false);
			try {
				addSongsFromCursor(c, position);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception e) {
			Log.e("PelvaZo", "Could not add songs by album and artist, IDs: " + aid + ", " + artist_id, e);
			throw e;
		}
	}

	/**
	 * Maps by position; a null array or a null element throws NullPointerException.
	 */
	public static final Integer[] getSongIdsFromSongs(Song[] songs) {
		Integer[] data = new Integer[songs.length];
		for (int i = 0; i < songs.length; i++) {
			data[i] = songs[i].song_id;
		}
		return data;
	}

	public final boolean addSongsByAlbumAndArtist(Context context, int aid, int artist_id, int position) {
		boolean success = true;
		try {
			addSongsByAlbumAndArtistOrPlaylistOrThrow(context, aid, artist_id, 0, position);
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	public final boolean addSongsByPlaylist(Context context, int pid, int position) {
		boolean success = true;
		try {
			addSongsByAlbumAndArtistOrPlaylistOrThrow(context, 0, 0, pid, position);
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	private final void addSongsFromCursor(Cursor c, int position) {
		// A null or empty cursor adds nothing and raises no error, so the boolean wrappers still
		// report success.
		if (c != null && c.moveToFirst()) {
			Integer[] data = new Integer[c.getCount()];
			int i = 0;
			do {
				// The column index is looked up for each row; a cursor without _ID throws
				// IllegalArgumentException, which the callers log.
				int id = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				data[i++] = id;
			} while (c.moveToNext());
			addMedia(data, position);
		}
	}
	
    private final Integer[] fetchMediaFromPlaylistOrThrow(Context context, int pid) throws Exception {
		// Stays an empty array when the cursor is null or has no rows, so restoring an empty
		// playlist yields no media rather than null.
		Integer[] data = new Integer[0];
		try {
			Cursor c = MediaCursorFetcher.getSongIDs(context, 0, 0, pid, null, false);
			try {
				if (c != null && c.moveToFirst()) {
					data = new Integer[c.getCount()];
					int i = 0;
					do {
						int id = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
						data[i++] = id;
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception e) {
			Log.e("PelvaZo", "Could not fetch media by playlist ID: " + pid);
			throw e;
		}
		return data;
    }

    @Override
    protected Integer[] restorePlaylistMedia(Context context) throws Exception {
        return fetchMediaFromPlaylistOrThrow(context, getId());
    }
    
	@Override
	protected void storePlaylistMedia(Context context) {
		// Clears and then refills the stored playlist, so its order follows getMediaAtPosition
		// from 0 to getSize() - 1; for three entries, songIds holds their IDs at indexes 0 to 2.
		MediaStoreUtils.clearPlaylist(context, getId());
		int[] songIds = new int[getSize()];
		for (int i = 0; i < songIds.length; i++) {
			songIds[i] = getMediaId(getMediaAtPosition(i));
		}
		MediaStoreUtils.addSongsToPlaylist(context, songIds, getId());
	}

	@Override
	protected Song mediaTypeToSong(Context context, Integer media) {
		Song song = null;
		try {
			// A failed lookup is logged and yields null rather than an exception.
			song = new Song(context, media);
		} catch (Exception e) {
			Log.e("PelvaZo", "Could not create song by id: " + media);
		}
		return song;
	}


	/**
	 * Both arrays are Integer because each media item is its own ID.
	 */
	private static class SongIdFactory implements Factory<Integer, Integer>, Serializable {
		public Integer[] createMediaTypeArray(int size) {
			return new Integer[size];
		}
		
		public Integer[] createIdTypeArray(int size) {
			return new Integer[size];
		}
	}
}
