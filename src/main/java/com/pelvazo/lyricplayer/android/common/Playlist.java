/*
 * Puts several song sources behind one position-indexed list, chosen once by mType in the
 * constructor: a cursor of song ids, a stored database playlist, a top-50 list, an in-memory song
 * array, a video array or a last.fm radio station. getSong and invalidateCount branch on mType to
 * read from the matching source. getCount prefers the size of mSongs and otherwise uses a lazily
 * computed mCount. Last.fm playlists are consumed through popSong, which refills mSongs on a
 * background thread. close has to be called to release the cursor and helper held by the cursor
 * form.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.legacy.SQLDataHelper;
import com.pelvazo.common.Log;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.pelvazo.lyricplayer.android.exception.CommunicationException;
import com.pelvazo.lyricplayer.android.exception.HandshakeFailedException;
import com.pelvazo.lyricplayer.android.exception.MissingCredentialsException;
import com.pelvazo.lyricplayer.android.video.YouTubeSearch;
import com.pelvazo.lyricplayer.android.video.YouTubeVideo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.roarsoftware.lastfm.Radio;
import net.roarsoftware.lastfm.Result;
import net.roarsoftware.lastfm.Track;
import net.roarsoftware.util.StringUtilities;

public class Playlist {

	// "Top 50 Songs" Playlist settings
	public static final int TOP50_PLAYLIST_ID = -10;
	/**
	 * Each top-50 id maps to a day span through getTop50Days, so these ids and the switch there
	 * have to stay in step.
	 */
	public static final int TOP50_PLAYLIST_WEEK_ID = -11;
	public static final int TOP50_PLAYLIST_MONTH_ID = -12;
	
	private static final String LAST_FM_PLAYER_NAME = "pelvazo";
	private static final int LAST_FM_SONG_PADDING = 3;
	/**
	 * Each type value is a single distinct bit, but mType is only ever compared with ==.
	 */
	public static final int
		TYPE_TEMPORARY = 0x01,
		TYPE_PERMANENT = 0x02,
		TYPE_FILE = 0x04,
		TYPE_CURSOR = 0x08,
		
		TYPE_TOP50 = 0x10,
		TYPE_VIDEO_ARRAY = 0x20,
		TYPE_LAST_FM = 0x40,
		TYPE_SONG_ARRAY = 0x80
		;
	
	/**
	 * Stays open for the life of a cursor-type playlist because mCursor is read from it; close
	 * releases both.
	 */
	private SQLDataHelper mDb;
	private int mPlaylist_id;
	private int mType;
	/**
	 * -1 means not yet computed; getCount and addSongs fill it through invalidateCount on first
	 * use.
	 */
	private int mCount = -1;
	private Cursor mCursor;
	/**
	 * Holds the songs for the top-50, song-array and last.fm forms. For last.fm it is a queue
	 * drained by popSong and extended by copySongs.
	 */
	private List<Song> mSongs = new ArrayList<Song>();
	private Context mCtx;
	private YouTubeVideo[] mVideos;
	private Radio mLastFMRadio;
	private Radio.RadioStation mLastFMStation;
	private String mName;
	/** Set while a background last.fm fetch runs, so popSong starts no second one. */
	private boolean mFetching = false;
	
	/**
	 * Any id at or below TOP50_PLAYLIST_ID (-10, -11, -12) builds a top-50 list, with the day span
	 * taken from the id. Ids of zero or more load their type and name from the database. If the
	 * top-50 fetch fails, mSongs stays empty and only an error is logged.
	 */
	public Playlist(Context ctx, int id) {
		mCtx = ctx;
		mPlaylist_id = id;
		
		if (mPlaylist_id < 0) {
			// special playlists (negative ids)
			if (mPlaylist_id <= TOP50_PLAYLIST_ID) {
				mName = "Top 50 Songs";
				mType = TYPE_TOP50;
				try {
					mSongs = YouTubeSearch.getTop50Songs(mCtx, getTop50Days(id));
				} catch (IOException e) {
					Log.e("PelvaZo", "Could not create top 50 playlist");
				}
			}
		}
		else {
			SQLDataHelper db = new SQLDataHelper(mCtx, true);
			mType = db.getPlaylistType(mPlaylist_id);
			mName = db.getPlaylistName(mPlaylist_id);
			db.close();
		}
	}
	
	/**
	 * A playlist_id of zero or less queries song ids by artist, album and filters; a positive id
	 * reads that playlist's members. The count is computed right away from the cursor.
	 */
	public Playlist(Context ctx, int artist_id, int album_id, int playlist_id, boolean shuffle, int type_filter, String title_filter) {
		mCtx = ctx;
		mType = TYPE_CURSOR;
		mDb = new SQLDataHelper(ctx, true);
		if (playlist_id <= 0) {
			mCursor = mDb.getSongIDs(artist_id, album_id,
					type_filter, title_filter,
					shuffle);
		}
		else {
			mCursor = mDb.getSongsFromPlaylist(playlist_id, title_filter, shuffle);
		}
		invalidateCount();
	}
	
	/**
	 * This creates a Last FM playlist.
	 * @param ctx
	 * @param last_fm_url URL of the last.fm station
	 * @throws MissingCredentialsException
	 * @throws HandshakeFailedException
	 * @throws CommunicationException
	 */
	public Playlist(Context ctx, String last_fm_url)
		throws MissingCredentialsException, HandshakeFailedException, CommunicationException
	{
		// Fails with MissingCredentialsException if either stored last.fm credential is absent. A
		// handshake result of null counts as success, and only a FAILED status throws. The station
		// is selected before the first batch is fetched, so the constructor returns with songs
		// already queued.
		mCtx = ctx;
		mType = TYPE_LAST_FM;
		mLastFMStation = new Radio.RadioStation(last_fm_url);
		mLastFMRadio = Radio.newRadio(LAST_FM_PLAYER_NAME, "1.71");
		
		// login with last.fm
		SharedPreferences sp = mCtx.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
		String user = sp.getString("last_fm_username", null);
		String pass = sp.getString("last_fm_pass", null);
		if (user == null || pass == null) {
			throw new MissingCredentialsException();
		}
		
		Result res = mLastFMRadio.handshake(user, StringUtilities.md5(pass));
		if (res != null && res.getStatus() == Result.Status.FAILED) {
			throw new HandshakeFailedException(res.getErrorMessage());
		}
		
		// setup the station
		mLastFMRadio.changeStation(mLastFMStation);
		fetchLastFmSongs();
	}
	
	public Playlist(Context ctx, Song[] songs) {
		mCtx = ctx;
		mType = TYPE_SONG_ARRAY;
		mName = "Personal Radio Playlist";
		mSongs.clear();
		for (Song s: songs) {
			mSongs.add(s);
		}
	}
	
	public Playlist(Context ctx, YouTubeVideo[] videos) {
		mCtx = ctx;
		mType = TYPE_VIDEO_ARRAY;
		mVideos = videos;
		mName = "Video Playlist";
	}
	
	/**
	 * Every temporary playlist is deleted first, then the new one is filled from each row's
	 * "file_path" column. This method closes the cursor it was given. An empty cursor yields an
	 * empty playlist.
	 */
	public static Playlist create(Context ctx, Cursor c, String name, int type) {
		SQLDataHelper db = new SQLDataHelper(ctx, false);
		db.deletePlaylistsByType(TYPE_TEMPORARY);
		int playlist_id = db.createPlaylist(name, type);
		if (c.moveToFirst()) {
			do {
				db.addSongToPlaylist(playlist_id, c.getString(c.getColumnIndexOrThrow("file_path")));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return new Playlist(ctx, playlist_id);
	}
	
	public static Playlist create(Context ctx, String name, int type) {
		SQLDataHelper db = new SQLDataHelper(ctx, false);
		int playlist_id = db.createPlaylist(name, type);
		db.close();
		return new Playlist(ctx, playlist_id);
	}
	
	/**
	 * A null playlist from the radio throws CommunicationException; otherwise every track is
	 * appended to mSongs.
	 */
	private void fetchLastFmSongs()
			throws CommunicationException
	{
		// get the playlist
		net.roarsoftware.lastfm.Playlist pls = mLastFMRadio.fetchPlaylist();
		if (pls == null) {
			throw new CommunicationException();
		}
		
		// copy songs to our local list
		copySongs(pls);
	}
	
	/**
	 * Synchronized on this Playlist, the same lock popSong holds, so a background refill cannot
	 * append while a song is being removed.
	 */
	private synchronized void copySongs(net.roarsoftware.lastfm.Playlist pls) {
		// extract some info for each track
		for (Track t: pls.getTracks()) {
			Song s = new Song(t);
			mSongs.add(s);
		}
	}
	
	/**
	 * 7 maps to the week id and 31 to the month id; any other value falls back to
	 * TOP50_PLAYLIST_ID, for which getTop50Days returns 1.
	 */
	public static int getTop50Id(int days) {
		int ret = Playlist.TOP50_PLAYLIST_ID;
		switch (days) {
		case 7: ret = Playlist.TOP50_PLAYLIST_WEEK_ID; break;
		case 31: ret = Playlist.TOP50_PLAYLIST_MONTH_ID; break;
		}
		return ret;
	}
	
	public static int getTop50Days(int id) {
		int ret = 1;
		switch (id) {
		case Playlist.TOP50_PLAYLIST_WEEK_ID: ret = 7; break;
		case Playlist.TOP50_PLAYLIST_MONTH_ID: ret = 31; break;
		}
		return ret;
	}
	
	public int getId() {
		return mPlaylist_id;
	}
	
	public String getName() {
		return mName;
	}
	
	/**
	 * Scans positions in order through getSong, so the cost grows with the list and may open a
	 * database helper per position. Returns -1 when no song matches.
	 */
	public int getPositionSongId(int song_id) {
		for (int i=0;i<getCount();i++) {
			if (getSong(i).song_id == song_id) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Only last.fm playlists yield songs; for any other type, or an empty queue, this returns
	 * null. For example, with four songs queued, one pop leaves three, which is at or below the
	 * padding of 3. That starts a refill unless one is already running.
	 */
	public synchronized Song popSong() {
		Song s = null;
		if (mSongs.size() > 0 && mType == TYPE_LAST_FM) {
			s = mSongs.get(0);
			mSongs.remove(0);
			
			// fetch more songs if we're running out
			if (mSongs.size() <= LAST_FM_SONG_PADDING && !mFetching) {
				mFetching = true;
				Thread t = new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							fetchLastFmSongs();
						} catch (Exception e) {
							Log.v("PelvaZo", "couldn't fetch more songs: ", e);
						} finally {
							// mFetching is cleared under the same lock popSong reads it with, and
							// in a finally block, so a failed fetch still lets a later pop retry.
							synchronized (Playlist.this) {
								mFetching = false;
							}
						}
					}
				};
				t.start();
			}
		}
		return s;
	}
	
	public synchronized Song getSong(int pos) {
		Song ret = null;
		
		if (mType == TYPE_CURSOR) {
			boolean moved = false;
			// When the cursor sits just before pos, it steps forward one row instead of seeking.
			// Column 0 holds the song id either way. A position the cursor cannot reach, or an id
			// with no song, yields null.
			if (mCursor.getPosition() == pos - 1) {
				moved = mCursor.moveToNext();
			}
			else {
				moved = mCursor.moveToPosition(pos);
			}
			if (moved) {
				try {
					ret = new Song(mCtx, mCursor.getInt(0));
				} catch (Song.SongNotFoundException e) {
					Log.e("PelvaZo", "Caught Exception", e);
				}
			}
		}
		else if (mType == TYPE_TOP50) {
			ret = mSongs.get(pos);
		}
		else if (mType == TYPE_VIDEO_ARRAY) {
			ret = new Song(mVideos[pos]);
		}
		else if (mType == TYPE_SONG_ARRAY) {
			ret = mSongs.get(pos);
		}
		else {
			// Covers stored database playlists by looking up the song id at pos in that playlist.
			SQLDataHelper db = new SQLDataHelper(mCtx, true);
			int id = db.getSongIdFromPlaylistPosition(mPlaylist_id, pos);
			try {
				ret = new Song(mCtx, id);
			} catch (Song.SongNotFoundException e) {
				Log.e("PelvaZo", "Caught Exception", e);
			}
			finally {
				db.close();
			}
		}
		return ret;
	}

	public int getType() {
		return mType;
	}
	
	/**
	 * A non-empty mSongs wins; otherwise the cached mCount is used, computed on first call.
	 */
	public int getCount() {
		int ret = 0;
		if (mSongs.size() > 0) {
			ret = mSongs.size();
		}
		else {
			if (mCount < 0) {
				invalidateCount();
			}
			ret = mCount;
		}
		return ret;
	}
	
	public void invalidateCount() {
		if (mType == TYPE_CURSOR) {
			mCount = mCursor.getCount();
		}
		else if (mType == TYPE_TOP50 || mType == TYPE_SONG_ARRAY) {
			mCount = mSongs.size();
		}
		else if (mType == TYPE_VIDEO_ARRAY) {
			mCount = mVideos.length;
		}
		else {
			SQLDataHelper db = new SQLDataHelper(mCtx, true);
			mCount = db.getPlaylistSongCount(mPlaylist_id);
			db.close();
		}
	}
	
	public void addByArtist(int artist_id) {
		SQLDataHelper db = new SQLDataHelper(mCtx, true);
		Cursor c = db.getSongs(artist_id, 0, 1);
		addSongs(c);
		c.close();
		db.close();
	}
	
	public void addByAlbum(int album_id) {
		SQLDataHelper db = new SQLDataHelper(mCtx, false);
		Cursor c = db.getSongs(0, album_id, 1);
		addSongs(c);
		c.close();
		db.close();
	}
	
	public void addSongs(int artist_id, int album_id) {
		SQLDataHelper db = new SQLDataHelper(mCtx, false);
		Cursor c = db.getSongs(artist_id, album_id, 1);
		addSongs(c);
		c.close();
		db.close();
	}
	
	public void addSong(int song_id) {
		SQLDataHelper db = new SQLDataHelper(mCtx, false);
		String song_path = db.getSongPathById(song_id);
		db.addSongToPlaylist(mPlaylist_id, song_path);
		db.close();
	}
	
	/**
	 * The count is made current before the loop, so each added row raises it by one from the real
	 * total. The cursor is not closed here; the callers above close it.
	 */
	public void addSongs(Cursor c) {
		if (mCount < 0) {
			invalidateCount();
		}
		SQLDataHelper db = new SQLDataHelper(mCtx, false);
		if (c.moveToFirst()) {
			do {
				mCount++;
				db.addSongToPlaylist(mPlaylist_id, c.getString(c.getColumnIndexOrThrow("file_path")));
			} while (c.moveToNext());
		}
		db.close();
	}
	
	public void close() {
		if (mCursor != null) mCursor.close();
		if (mDb != null) mDb.close();
	}
}
