/*
 * Holds an ordered song list backed by one store, chosen by mType: a Song list for Top 50 and
 * song-array playlists, an int array of media-store song ids, or a Video array. Constructors
 * choose the store and set mType, and getSongID, getSong and invalidateCount branch on mType to
 * read it. getCount prefers the Song list size when it is non-empty; otherwise it caches a count
 * in mCount. The add methods pass ids to MediaStoreUtils.addSongsToPlaylist with mPlaylist_id and
 * then update memory, while delete strips ids from both the Song list and the id array.
 */
package com.pelvazo.common.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.Video;
import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.twapi.YouTubeSearch;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Playlist implements Serializable {
	
	private static final long serialVersionUID = 591875754127152552L;
	
	/**
	 * The values are distinct powers of two, but the code stores one value at a time in mType and
	 * compares it with ==.
	 */
	public static final int TYPE_TEMPORARY = 1;
	public static final int TYPE_PERMANENT = 2;
	public static final int TYPE_FILE      = 4;

    public static final int TYPE_TOP50       = 16;
    public static final int TYPE_VIDEO_ARRAY = 32;
    public static final int TYPE_SONG_ARRAY  = 128;
    public static final int TYPE_SONG_ID_ARRAY = 256;
    public static final int TYPE_LAST_FM       = 512;

    /**
     * Negative ids mark Top 50 playlists, and the constructor treats any id at or below
     * TOP50_PLAYLIST_ID as Top 50.
     */
    public static final int TOP50_PLAYLIST_ID       = -10;
    public static final int TOP50_PLAYLIST_WEEK_ID  = -11;
    public static final int TOP50_PLAYLIST_MONTH_ID = -12;

    /**
     * 31 days maps to -12 and 7 to -11, while 1 or any other value maps to -10. getTop50Days
     * reverses this for those three ids.
     */
    public static int getTop50Id(int days) {
        switch(days) {
            case 31: return TOP50_PLAYLIST_MONTH_ID;
            case 7:  return TOP50_PLAYLIST_WEEK_ID;
            case 1:  break; // fall through to default
        }
        return TOP50_PLAYLIST_ID;
    }

    /**
     * Any id other than -12 or -11 gives 1 day, so -15, for example, is read as the daily list.
     */
    public static int getTop50Days(int top50_list_id) {
        switch(top50_list_id) {
            case TOP50_PLAYLIST_MONTH_ID: return 31;
            case TOP50_PLAYLIST_WEEK_ID:  return 7;
            case TOP50_PLAYLIST_ID:  break; // fall through to default
        }
        return 1;
    }
    
	/**
	 * The store for TYPE_TOP50 and TYPE_SONG_ARRAY. It starts empty so that getCount can check its
	 * size whatever the type.
	 */
	private List<Song> mSongs = new ArrayList<Song>();
	private int[] mSongIds;
    private Video[] mVideos;

    private int mPlaylist_id;
    private int mType;
	private String mName;
	/**
	 * A cached count for the stores other than mSongs. The value -1 means not yet computed, and
	 * getCount fills it on first use.
	 */
	private int mCount = -1;
	
    /**
     * Negative ids fetch Top 50 songs for getTop50Days(id). Non-negative ids load the song ids of
     * that media-store playlist from column 0 of a cursor.
     */
    public Playlist(Context ctx, int id) {
    	mPlaylist_id = id;
    	if (mPlaylist_id < 0) {
    		// An id from -9 to -1 sets no type and leaves mType at 0, so the switch does nothing,
    		// getCount gives 0 and getSong gives null.
    		if (mPlaylist_id <= TOP50_PLAYLIST_ID) {
    			mName= "Top 50 Songs";
    			mType = TYPE_TOP50;
    		}
    		
    		try {
	    		switch(mType)
	    		{
	        		// TOP 50
	    			case TYPE_TOP50: mSongs = YouTubeSearch.getTop50Songs(ctx, getTop50Days(id)); break;
	    		}
    		}
    		catch(IOException e) {
    			// After a failed fetch mSongs stays empty, and invalidateCount then counts 0
    			// songs.
    			Log.e("PelvaZo", "Could not create top 50 playlist");
    		}
    	}
    	else {
    		Cursor c = MediaCursorFetcher.getSongIDs(ctx, 0, 0, id, null, false);
    		// With a null or empty cursor mSongIds stays null, which invalidateCount reports as 0.
    		if (c != null && c.moveToFirst() ) {
    			mSongIds = new int[c.getCount()];
    			int lCnt1 = 0;
    			do {
    				mSongIds[lCnt1] = c.getInt(0);
    				lCnt1++;
    			} while(c.moveToNext());
    		}
    		if (c!=null) c.close();
    		mType = TYPE_SONG_ID_ARRAY;
    	}
    }
    
    public Playlist(Context ctx, int[] pSongIds) {
    	mSongIds = pSongIds;
    	mType = TYPE_SONG_ID_ARRAY;
    }
    
    public Playlist(Context ctx, Song[] pSongs) {
    	mType = TYPE_SONG_ARRAY;
    	mName = "Personal Radio Playlist";
    	mSongs.clear();
    	for(Song s : pSongs) {
    		mSongs.add(s);
    	}
    }

    public Playlist(Context ctx, Video[] pVideoArray) {
    	mType = TYPE_VIDEO_ARRAY;
    	mVideos = pVideoArray;
    	mName = "Video Playlist";
    }
    
    public static Playlist create(Context ctx, String pListName) {
    	throw new RuntimeException("doh, still need to implement this");
    }
    
    public static Playlist createFromPrefs(Context ctx) {
    	// The cast selects the int[] constructor, which gives a TYPE_SONG_ID_ARRAY playlist whose
    	// ids are null.
    	Playlist lPlaylist = new Playlist(ctx, (int[])null);
    	lPlaylist.reloadFromPrefs();
    	return lPlaylist;
    }
    
    public int getId() {
    	return mPlaylist_id;
    }
    
    public void setId(int pNewId) {
    	mPlaylist_id = pNewId;
    }
    
    public String getName() {
    	return mName;
    }
    
    /**
     * A linear search through getSongID that returns the first matching position or -1, so the
     * earliest of duplicate ids wins.
     */
    public int getPositionSongId(Context ctx, int live_song_id) {
		for(int pos = 0;pos < getCount();pos++) {
			int song_id = getSongID(ctx, pos);
			if ( song_id == live_song_id) return pos;
		}
		return -1;
    }
    
	/**
	 * Gives -1 for a video that is not a YouTubeVideo or for an unset type. A position past the
	 * end throws from the list or the array.
	 */
	public int getSongID(Context ctx, int pos) {

		if (mType == TYPE_TOP50) {
			return mSongs.get(pos).song_id;
		}
		else if (mType == TYPE_VIDEO_ARRAY && mVideos[pos] instanceof YouTubeVideo) {
			return new Song(mVideos[pos]).song_id;
		}
		else if (mType == TYPE_SONG_ARRAY) {
			return mSongs.get(pos).song_id;
		}
		else if (mType == TYPE_SONG_ID_ARRAY) {
			return mSongIds[pos];
		}
		
		return -1;
	}
    
	public synchronized Song getSong(Context ctx, int pos) {
		if (mType == TYPE_TOP50) {
			return mSongs.get(pos);
		}
		else if (mType == TYPE_VIDEO_ARRAY && mVideos[pos] instanceof YouTubeVideo) {
            try {
                return new Song(mVideos[pos]);
            } catch (Exception e) {
                Log.e("PelvaZo", "Exception instantiating song", e);
            }
		}
		
		else if (mType == TYPE_SONG_ARRAY) {
			return mSongs.get(pos);
		}
		else if (mType == TYPE_SONG_ID_ARRAY) {
			// Out-of-range position falls back to the first song
			if (mSongIds.length <= pos) pos = 0;
			// A song missing from the media store yields null instead of an exception.
			try {
				return new Song(ctx, mSongIds[pos]);
			}
			catch(Song.SongNotFoundException e) {}
		}
		return null;
	}
	
	public int[] getSongIds() {
		return mSongIds;
	}
	
	/**
	 * mVideos is set only by the Video[] constructor.
	 */
	public synchronized Video getVideo(int pos) {
		return this.mVideos[pos];
	}
	
	public int getType() {
		return mType;
	}
    
	public int getCount() {
		// A non-empty mSongs takes priority over mCount, so songs appended by extendPlaylist or a
		// top-off are counted without any invalidation.
		if (mSongs.size() > 0)
			return mSongs.size();
		if (mCount < 0) {
			invalidateCount();
		}
		return mCount;
	}
	
	/**
	 * Recounts from the store that matches mType, and an unset type gives 0.
	 */
	public void invalidateCount() {
		mCount = 0; 
		if (mType == TYPE_TOP50 || mType == TYPE_SONG_ARRAY) {
			mCount = mSongs.size();
		}
		else if (mType == TYPE_VIDEO_ARRAY) {
			mCount = mVideos.length;
		}
		else if (mType == TYPE_SONG_ID_ARRAY) {
			mCount = (mSongIds == null) ? 0 : mSongIds.length;			
		}
	}
	
	/**
	 * The cursor is closed in finally even if addSongs throws.
	 */
	public void addByArtist(Context ctx, int pArtistId) {
    	Cursor c = MediaCursorFetcher.getSongIDs(ctx, 0, pArtistId, 0, null, false);
    	try {
    		addSongs(ctx, c);
    	}
    	finally {
    		if (c!=null)c.close();
    	}
	}
	
	public void addByAlbum(Context ctx, int pAlbumId) {
    	Cursor c = MediaCursorFetcher.getSongIDs(ctx, pAlbumId, 0, 0, null, false);
    	try {
    		addSongs(ctx, c);
    	}
    	finally {
    		if (c!=null)c.close();
    	}		
	}

    public void addSongs(Context ctx, int pArtistId, int pAlbumId) {
    	// Note the argument order, which is album id, then artist id.
    	Cursor c = MediaCursorFetcher.getSongIDs(ctx, pAlbumId, pArtistId, 0, null, false);
    	try {
    		addSongs(ctx, c);
    	}
    	finally {
    		if (c!=null)c.close();
    	}
    }
    
    /**
     * Only the media-store playlist receives the id; the in-memory ids and count are left as they
     * are.
     */
    public void addSong(Context ctx, int pSongId) {
    	int ids[] = new int[1];
    	ids[0] = pSongId;
    	MediaStoreUtils.addSongsToPlaylist(ctx, ids, mPlaylist_id);
    }
	
    /**
     * Reads the _ID column of every row into an array sized by the cursor count, then passes the
     * ids to the media-store playlist before updating memory.
     */
    public void addSongs(Context ctx, Cursor c) {
    	int lCnt1;
    	
    	// Nothing is added for a null or empty cursor.
    	if (c != null && c.moveToFirst()) {
            int[] lSongIds = new int[c.getCount()];
            lCnt1 = 0;
    		do {
                lSongIds[lCnt1] = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
                lCnt1++;
    		} while(c.moveToNext());

            MediaStoreUtils.addSongsToPlaylist(ctx, lSongIds, mPlaylist_id);
			// A song-id playlist keeps the new ids in mSongIds and recomputes its count. Other
			// types only move the cached count forward.
			if (mType == TYPE_SONG_ID_ARRAY) {
				// Example: existing ids {5, 8} plus cursor ids {3} become {5, 8, 3}, and the
				// recount gives 3.
				int lOld = (mSongIds == null) ? 0 : mSongIds.length;
				int[] lAll = new int[lOld + lCnt1];
				if (lOld > 0) System.arraycopy(mSongIds, 0, lAll, 0, lOld);
				System.arraycopy(lSongIds, 0, lAll, lOld, lCnt1);
				mSongIds = lAll;
				invalidateCount();
			}
			else {
				mCount += lCnt1;
			}
    	}
    }
       
    /**
     * Appends to mSongs only, and getCount sees the new size directly.
     */
    public void extendPlaylist(Song[] songs) {
    	for(Song s : songs) {
    		mSongs.add(s);
    	}
    }
    
	private void reloadFromPrefs() {
		String q = null;
		if (q != null && q.length() > 1) {
			String[] entries = q.split(";");
			int len = entries.length;
			mSongIds = new int[len];
			int n;
			boolean newstyle = false;
			for(int i = 0; i < len; i++) {
				if (newstyle) {
					String revhex = entries[i];
					n = 0;
					for(int j = revhex.length()-1;j>=0;j--) {
						n <<= 4;
						char c = revhex.charAt(j);
						if (c >= '0' && c <= '9') {
							n += (c-'0');
						}
						else if (c >= 'a' && c <= 'f') {
							n += (c+10-'a');
						}
						else {
							len = 0;
							break;
						}
					}
					mSongIds[i] = n;
				}
				else {
					mSongIds[i] = Integer.parseInt(entries[i]);
				}
			}
			mCount = len;		
		}
	}
	
	/**
	 * Removes one matching song per requested id from mSongs, but every matching occurrence from
	 * mSongIds, then recounts. Example: removing {4} from songs [4, 4, 7] leaves [4, 7], while ids
	 * [4, 4, 7] become [7].
	 */
	public synchronized void delete(int pIds2Remove[]) {
		int lCnt1;
		int lCnt2, lCnt3;
		if (mSongs != null && mSongs.size() > 0) {
			for(lCnt1 = 0; lCnt1 < pIds2Remove.length; lCnt1++) {
				for(lCnt2 = 0; lCnt2 < mSongs.size(); lCnt2++) {
					Song lSong = mSongs.get(lCnt2);
					if (pIds2Remove[lCnt1] == lSong.song_id) {
						// Match
						mSongs.remove(lCnt2);
						break;
					}
				}
			}
		}
		if (mSongIds != null && mSongIds.length > 0) {
			// The survivors are collected first because the new array's size is not known until
			// all ids are checked.
			List<Integer> lNew = new ArrayList<Integer>(mSongIds.length);
			for(lCnt1 = 0; lCnt1 < mSongIds.length; lCnt1++) {
				int lIdCheck = mSongIds[lCnt1];
				boolean lFlag = false;
				for(lCnt2 = 0; lCnt2 < pIds2Remove.length; lCnt2++) {
					if (lIdCheck == pIds2Remove[lCnt2]) {
						lFlag = true;
						break;
					}
				}
				if (!lFlag) {
					lNew.add(lIdCheck);
				}
			}
			mSongIds = new int[lNew.size()];
			for(lCnt3 = 0; lCnt3 < lNew.size(); lCnt3++) {
				mSongIds[lCnt3] = lNew.get(lCnt3);
			}
		}
		invalidateCount();
	}

}
