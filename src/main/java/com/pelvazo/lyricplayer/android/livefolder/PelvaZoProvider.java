/*
 * Serves read-only live-folder lists through content URIs: query matches the URI against a fixed
 * table, fetches rows from the media store, a station database or a video library database, and
 * copies them into in-memory cursors that carry the live-folder columns. The nested factory closes
 * each source cursor once its rows are copied, so query can close its databases in finally before
 * the result reaches the caller. getType gives MIME types to both list paths and "/#" item paths,
 * but query answers only the list paths. delete, update and insert change nothing and return 0 or
 * null.
 */
package com.pelvazo.lyricplayer.android.livefolder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.LiveFolders;
import android.provider.MediaStore;

import com.pelvazo.common.FreezerE;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.model.Video;
import com.pelvazo.lyricplayer.android.common.db.VideoLibraryDB;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastData;

public class PelvaZoProvider extends ContentProvider {

    /**
     * Every pattern below is registered under this authority, so a URI with any other authority
     * matches nothing.
     */
    private static final String AUTHORITY = "pelvazo";
    
    /**
     * Codes 1 to 8 name whole lists; each has an item code 8 higher, so ARTISTS 1 pairs with
     * ARTIST_ID 9 and LOCAL_VIDEOS 8 pairs with LOCAL_VIDEO_ID 16.
     */
    public static final int TYPE_LIVE_FOLDER_ARTISTS = 1;
	public static final int TYPE_LIVE_FOLDER_ALBUMS = 2;
	public static final int TYPE_LIVE_FOLDER_SONGS = 3;
	public static final int TYPE_LIVE_FOLDER_SC_FAVS = 4;
	public static final int TYPE_LIVE_FOLDER_SC_RECENT = 5;
	public static final int TYPE_LIVE_FOLDER_PLAYLISTS = 6;
	public static final int TYPE_LIVE_FOLDER_VIDEOS = 7;
	public static final int TYPE_LIVE_FOLDER_LOCAL_VIDEOS = 8;

    public static final int TYPE_LIVE_FOLDER_ARTIST_ID = 9;
	public static final int TYPE_LIVE_FOLDER_ALBUM_ID = 10;
	public static final int TYPE_LIVE_FOLDER_SONG_ID = 11;
	public static final int TYPE_LIVE_FOLDER_SC_FAV_ID = 12;
	public static final int TYPE_LIVE_FOLDER_SC_RECENT_ID = 13;
	public static final int TYPE_LIVE_FOLDER_PLAYLIST_ID = 14;
	public static final int TYPE_LIVE_FOLDER_VIDEO_ID = 15;
	public static final int TYPE_LIVE_FOLDER_LOCAL_VIDEO_ID = 16;
	
	/**
	 * Shared by getType and query and filled once in the static block; match returns NO_MATCH (-1)
	 * for any path not added there.
	 */
	public static final UriMatcher URI_MATCHER;
	
	static
	{
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/library/artists", TYPE_LIVE_FOLDER_ARTISTS);
		// The "#" wildcard matches one numeric segment, so .../artists/42 gives 9 while
		// .../artists/abc gives NO_MATCH.
		URI_MATCHER.addURI(AUTHORITY, "live_folders/library/artists/#", TYPE_LIVE_FOLDER_ARTIST_ID);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/library/albums", TYPE_LIVE_FOLDER_ALBUMS);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/library/albums/#", TYPE_LIVE_FOLDER_ALBUM_ID);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/library/songs", TYPE_LIVE_FOLDER_SONGS);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/library/songs/#", TYPE_LIVE_FOLDER_SONG_ID);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/shoutcast/favorites", TYPE_LIVE_FOLDER_SC_FAVS);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/shoutcast/favorites/#", TYPE_LIVE_FOLDER_SC_FAV_ID);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/shoutcast/recent", TYPE_LIVE_FOLDER_SC_RECENT);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/shoutcast/recent/#", TYPE_LIVE_FOLDER_SC_RECENT_ID);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/library/videos", TYPE_LIVE_FOLDER_VIDEOS);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/library/videos/#", TYPE_LIVE_FOLDER_VIDEO_ID);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/library/localvideos", TYPE_LIVE_FOLDER_LOCAL_VIDEOS);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/library/localvideos/#", TYPE_LIVE_FOLDER_LOCAL_VIDEO_ID);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/library/playlists", TYPE_LIVE_FOLDER_PLAYLISTS);
		URI_MATCHER.addURI(AUTHORITY, "live_folders/library/playlists/#", TYPE_LIVE_FOLDER_PLAYLIST_ID);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and reports 0 rows affected.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// List codes map to the dir type and "/#" codes to the item type; for example
		// .../library/songs gives the dir type and .../library/songs/7 gives the item type.
		switch (URI_MATCHER.match(uri))
		{
			case TYPE_LIVE_FOLDER_ARTISTS:
			case TYPE_LIVE_FOLDER_ALBUMS:
			case TYPE_LIVE_FOLDER_SONGS:
			case TYPE_LIVE_FOLDER_SC_FAVS:
			case TYPE_LIVE_FOLDER_SC_RECENT:
			case TYPE_LIVE_FOLDER_PLAYLISTS:
			case TYPE_LIVE_FOLDER_VIDEOS:
			case TYPE_LIVE_FOLDER_LOCAL_VIDEOS:
				return "vnd.android.cursor.dir/vnd.pelvazo.live_folder.provider";
			case TYPE_LIVE_FOLDER_ARTIST_ID:
			case TYPE_LIVE_FOLDER_ALBUM_ID:
			case TYPE_LIVE_FOLDER_SONG_ID:
			case TYPE_LIVE_FOLDER_SC_FAV_ID:
			case TYPE_LIVE_FOLDER_SC_RECENT_ID:
			case TYPE_LIVE_FOLDER_PLAYLIST_ID:
			case TYPE_LIVE_FOLDER_VIDEO_ID:
			case TYPE_LIVE_FOLDER_LOCAL_VIDEO_ID:
				 return "vnd.android.cursor.item/vnd.pelvazo.live_folder.provider";
		}
		// Unmatched URIs have no type.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// No setup happens here; each query opens and closes the databases it needs.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Opened for every query, even branches that never read stations, and closed by the outer
		// finally at the end of query.
		final SQLiteDatabase db = ShoutCastData.getDB(getContext(), true);
		
		try {
			switch (URI_MATCHER.match(uri)) {
	        case TYPE_LIVE_FOLDER_ARTISTS:
	        	// Each branch fetches a source cursor and hands it to a factory method, which
	        	// copies the rows and closes the source.
	        	Cursor artists = MediaCursorFetcher.getArtists(getContext(), "");
				return WrappedCursorsFactory.createArtistsCursor(artists);
	        
	        case TYPE_LIVE_FOLDER_ALBUMS:
	        	Cursor albums = MediaCursorFetcher.getAlbums(getContext(), -1, "");
	        	return WrappedCursorsFactory.createAlbumsCursor(getContext(), albums);
	        
	        case TYPE_LIVE_FOLDER_SONGS:
	        	Cursor songs = MediaCursorFetcher.getSongs(getContext(), -1, -1, -1, "");
	        	return WrappedCursorsFactory.createSongsCursor(songs);
	        	
	        case TYPE_LIVE_FOLDER_SC_FAVS:
	        	// The SQL builds the description text, so a bitrate of 128 becomes "128 kbps";
	        	// favorites are ordered by most recent listen first. The column order station_id,
	        	// name, description must stay as it is, because the stations factory reads by
	        	// position.
	        	Cursor fav_stations = db.rawQuery("SELECT station_id, name, bitrate || ' kbps' AS description FROM shoutcast_stations WHERE favorite=1 ORDER BY last_listen_date DESC", null);
	        	return WrappedCursorsFactory.createShoutcastStationsCursor(fav_stations);
	        	
	        case TYPE_LIVE_FOLDER_SC_RECENT:
	        	// Only stations with a listen date are kept, at most 25, newest first.
	        	Cursor recent_stations = db.rawQuery("SELECT station_id, name, bitrate || ' kbps' AS description FROM shoutcast_stations WHERE last_listen_date NOT NULL ORDER BY last_listen_date DESC LIMIT 25", null);
	        	return WrappedCursorsFactory.createShoutcastStationsCursor(recent_stations);
	        	
	        case TYPE_LIVE_FOLDER_PLAYLISTS:
	        	Cursor playlists = MediaCursorFetcher.getPlaylists(getContext(), "");
	        	return WrappedCursorsFactory.createPlaylistsCursor(playlists);
	        	
	        case TYPE_LIVE_FOLDER_VIDEOS:
	        	// A second database is opened only for this branch; the inner finally closes it
	        	// after createVideosCursor has copied every row, and the outer finally still
	        	// closes the station database.
	        	final SQLiteDatabase video_db = VideoLibraryDB.getDB(getContext(), true);
	        	Cursor videos = null;
	        	try {
	        		videos = VideoLibraryDB.getAllVideos(video_db);
	        		return WrappedCursorsFactory.createVideosCursor(videos);
	        	} finally {
	        		video_db.close();
	        	}
	        	
	        case TYPE_LIVE_FOLDER_LOCAL_VIDEOS:
	        	Cursor local_videos = MediaCursorFetcher.getLocalVideos(getContext(), "", false);
	        	return WrappedCursorsFactory.createLocalVideosCursor(local_videos);
	        	
	        default:
	        	// Item URIs (codes 9 to 16) and unmatched URIs fall here and get a null cursor.
	        	return null;
			}
		} finally {
			db.close();
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates nothing and reports 0 rows affected.
		return 0;
	}
	
	/**
	 * Each method returns null for a null source, walks the source with moveToNext from its
	 * current position, adds one MatrixCursor row per kept record and closes the source. Because
	 * MatrixCursor holds its own copy of the values, the result stays usable after the source and
	 * its database are closed. The cast to CrossProcessCursor holds because MatrixCursor extends
	 * AbstractCursor.
	 */
	private static class WrappedCursorsFactory {
		
		/**
		 * Each array fixes the column order, and every row built from it must list its values in
		 * the same order.
		 */
		private static final String[] ARTISTS_COLUMNS = new String[] {BaseColumns._ID, LiveFolders.NAME};
		
		/**
		 * Albums also carry an icon package and resource name, so each entry can name a drawable
		 * to show.
		 */
		private static final String[] ALBUMS_COLUMNS = new String[] {BaseColumns._ID, LiveFolders.NAME, LiveFolders.DESCRIPTION,
			   LiveFolders.ICON_PACKAGE, LiveFolders.ICON_RESOURCE};
		
		private static final String[] SONGS_COLUMNS = new String[] {BaseColumns._ID, LiveFolders.NAME, LiveFolders.DESCRIPTION};
		
		private static final String[] VIDEOS_COLUMNS = new String[] {BaseColumns._ID, LiveFolders.NAME, LiveFolders.DESCRIPTION};
		
		private static final String[] LOCAL_VIDEOS_COLUMNS = new String[] {BaseColumns._ID, LiveFolders.NAME, LiveFolders.DESCRIPTION};
		
		private static final String[] PLAYLISTS_COLUMNS = new String[] {BaseColumns._ID, LiveFolders.NAME};
		
		private static final String[] SHOUTCAST_STATIONS_COLUMNS = new String[] {BaseColumns._ID, LiveFolders.NAME, LiveFolders.DESCRIPTION};
		
		public static CrossProcessCursor createArtistsCursor(Cursor source) {
			if (source == null) return null;
			
			final MatrixCursor adapted = new MatrixCursor(ARTISTS_COLUMNS);
			while (source.moveToNext()) {
				String artist = source.getString(source.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST));
				// Rows whose artist is the media store's unknown marker or has no characters are
				// skipped, so the result can hold fewer rows than the source.
				if (MediaStore.UNKNOWN_STRING.equals(artist) || !StringUtils.hasChars(artist)) continue;
				Object columns[] = new Object[] {source.getLong(source.getColumnIndex(BaseColumns._ID)),
											     artist};
				adapted.addRow(columns);
			}
			// The source is closed here rather than by the caller, so callers must not use it
			// after this call.
			source.close();
			return (CrossProcessCursor) adapted;
		}
		
		public static CrossProcessCursor createAlbumsCursor(Context ctx, Cursor source) {
			if (source == null) return null;
			
			final MatrixCursor adapted = new MatrixCursor(ALBUMS_COLUMNS);
			while (source.moveToNext()) {
				String album = source.getString(source.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));
				// Albums with an unknown or blank title are dropped, the same way artists are.
				if (MediaStore.UNKNOWN_STRING.equals(album) || !StringUtils.hasChars(album)) continue;
				// The description column takes the album's artist, and the icon resource is built
				// as the package name plus ":drawable/no_coverart_sm".
				Object columns[] = new Object[] {source.getLong(source.getColumnIndex(BaseColumns._ID)),
											     album,
				                                 source.getString(source.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST)),
				                                 ctx.getPackageName(),
				                                 ctx.getPackageName() + ":drawable/no_coverart_sm"};
				adapted.addRow(columns);
			}
			source.close();
			return (CrossProcessCursor) adapted;
		}
		
		public static CrossProcessCursor createSongsCursor(Cursor source) {
			if (source == null) return null;
			
			final MatrixCursor adapted = new MatrixCursor(SONGS_COLUMNS);
			while (source.moveToNext()) {
				// Title becomes the name and artist the description; no row is filtered out.
				Object columns[] = new Object[] {source.getLong(source.getColumnIndex(BaseColumns._ID)),
											     source.getString(source.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)),
											     source.getString(source.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST))};
				adapted.addRow(columns);
			}
			source.close();
			return (CrossProcessCursor) adapted;
		}
		
		public static CrossProcessCursor createVideosCursor(Cursor source) {
			if (source == null) return null;
			final MatrixCursor adapted = new MatrixCursor(VIDEOS_COLUMNS);
			// One freezer is reused to thaw every row's stored blob.
			final FreezerE<Video> freezer = new FreezerE<Video>();
			while (source.moveToNext()) {
				Video video = null;
				try {
					// The blob is read at position 1, not by column name, so the shape of
					// getAllVideos' result fixes this index. A failed thaw is logged and leaves
					// video null, so only that row is skipped and the rest of the list is still
					// built.
					video = freezer.thaw(source.getBlob(1));
				} catch (Exception ex) {
					Log.e("PelvaZo", "Error thawing video", ex);
				}
				if (video != null) {
					Object columns[] = new Object[] {source.getLong(source.getColumnIndex(BaseColumns._ID)),
												     video.song_title,
												     video.artist};
					adapted.addRow(columns);
				}
			}
			source.close();
			return (CrossProcessCursor) adapted;
		}
		
		public static CrossProcessCursor createLocalVideosCursor(Cursor source) {
			if (source == null) return null;
			final MatrixCursor adapted = new MatrixCursor(LOCAL_VIDEOS_COLUMNS);
			while (source.moveToNext()) {
				// The title is read by the literal column name "title", while the artist uses the
				// media store constant.
				Object columns[] = new Object[] {source.getLong(source.getColumnIndex(BaseColumns._ID)),
											     source.getString(source.getColumnIndex("title")),
											     source.getString(source.getColumnIndex(MediaStore.Video.VideoColumns.ARTIST))};
				adapted.addRow(columns);
			}
			source.close();
			return (CrossProcessCursor) adapted;
		}
		
		public static CrossProcessCursor createPlaylistsCursor(Cursor source) {
			if (source == null) return null;
			
			final MatrixCursor adapted = new MatrixCursor(PLAYLISTS_COLUMNS);
			while (source.moveToNext()) {
				// Playlists carry only an id and a name, matching the two-column
				// PLAYLISTS_COLUMNS.
				Object columns[] = new Object[] {source.getLong(source.getColumnIndex(BaseColumns._ID)),
												 source.getString(source.getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME))};
				adapted.addRow(columns);
			}
			source.close();
			return (CrossProcessCursor) adapted;
		}
		
		public static CrossProcessCursor createShoutcastStationsCursor(Cursor source) {
			if (source == null) return null;
			
			final MatrixCursor adapted = new MatrixCursor(SHOUTCAST_STATIONS_COLUMNS);
			while (source.moveToNext()) {
				// Values are read by position 0, 1 and 2, so this relies on the SELECT column
				// order in query and not on column names.
				Object columns[] = new Object[] {source.getLong(0), source.getString(1), source.getString(2)};
				adapted.addRow(columns);
			}
			source.close();
			return (CrossProcessCursor) adapted;
		}
	};
}
