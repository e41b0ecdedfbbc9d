/*
 * Runs MediaStore audio queries through the ContentResolver and returns the cursors for artists,
 * albums, songs, song ids, single songs, playlists and recently added tracks. Each query method
 * starts from a clause that drops rows with an empty name or title. It then adds one "LIKE ?"
 * clause per filter word, with the arguments built in the same order, and finally picks the URI,
 * projection and sort order. The caller owns every returned cursor and has to close it. All
 * members are static and share no state.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.Log;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.text.Collator;

public class MediaCursorFetcher {

	/**
	 * Text compared against in formatString; a value equal to it is swapped for a localized
	 * resource string.
	 */
	public static final String UNKNOWN_STRING = "<unknown>";
	
    /**
     * A null filter returns every artist with a non-empty name. Otherwise the whole filter string
     * is one substring match on ARTIST_KEY. Rows are sorted by ARTIST_KEY.
     */
    public static Cursor getArtists(Context ctx, String filter) {
    	String where = MediaStore.Audio.Artists.ARTIST + " != ''";
    	String[] whereArgs = null;
    	if (filter != null) {
    		where = where.concat(" AND " + MediaStore.Audio.Artists.ARTIST_KEY + " LIKE ?");
    		// keyFor turns the filter into the same key form MediaStore uses for its *_KEY
    		// columns, so the LIKE compares like with like. The % on both sides makes it a
    		// substring match; "abc" becomes "%" + keyFor("abc") + "%".
    		whereArgs = new String[] {"%" + MediaStore.Audio.keyFor(filter) + "%"};
    	}
        String[] cols = new String[] {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS
        };
        ContentResolver res = ctx.getContentResolver();
        Cursor ret = res.query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                cols, where, whereArgs, MediaStore.Audio.Artists.ARTIST_KEY);
        return ret;
    }
    
    /**
     * The filter is split on single spaces, and every word has to appear somewhere in the artist
     * key followed by the album key. For example, "foo bar" adds two clauses, both ANDed, with two
     * arguments in the same order.
     */
    public static Cursor getAlbums(Context ctx, int artist_id, String filter) {
    	StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Albums.ALBUM + " != ''");
    	String[] filter_words = null;
    	if (filter != null) {
    		String[] words = filter.split(" ");
    		filter_words = new String[words.length];
    		
    		java.text.Collator.getInstance().setStrength(Collator.PRIMARY);
    		for (int i=0; i<words.length; i++) {
    			// Index i of this array binds to the i-th "?" appended in the loop below, so both
    			// loops have to walk the words in the same order.
    			filter_words[i] = "%" + MediaStore.Audio.keyFor(words[i]) + "%";
    		}

    		// The two key columns are concatenated with ||, so a word can match either the artist
    		// or the album. A word that spans the join of the two keys can match too.
    		for (int i=0; i<words.length; i++) {
    			where.append(" AND ");
    			where.append(MediaStore.Audio.Media.ARTIST_KEY + "||");
    			where.append(MediaStore.Audio.Media.ALBUM_KEY + " LIKE ?");
    		}
    	}
    	String whereclause = where.toString();
        ContentResolver res = ctx.getContentResolver();
        Cursor ret;
        // A positive artist_id switches to the per-artist albums URI, which also offers
        // NUMBER_OF_SONGS_FOR_ARTIST. Zero or a negative id queries all albums without that
        // column.
        if (artist_id > 0) {
        	String[] cols = new String[] {
    			MediaStore.Audio.Albums._ID,
    			MediaStore.Audio.Albums.ALBUM,
    			MediaStore.Audio.Albums.ALBUM_KEY,
    			MediaStore.Audio.Albums.ARTIST,
    			MediaStore.Audio.Albums.NUMBER_OF_SONGS,
    			MediaStore.Audio.Albums.NUMBER_OF_SONGS_FOR_ARTIST,
    			MediaStore.Audio.Albums.ALBUM_ART,
            };
            ret = res.query(
            		MediaStore.Audio.Artists.Albums.getContentUri("external", artist_id),
            		cols, whereclause, filter_words, MediaStore.Audio.Albums.ALBUM_KEY);
        }
        else {
        	String[] cols = new String[] {
    			MediaStore.Audio.Albums._ID,
    			MediaStore.Audio.Albums.ALBUM,
    			MediaStore.Audio.Albums.ALBUM_KEY,
    			MediaStore.Audio.Albums.ARTIST,
    			MediaStore.Audio.Albums.NUMBER_OF_SONGS,
    			MediaStore.Audio.Albums.ALBUM_ART,
            };
        	ret = res.query(
        			MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
        			cols, whereclause, filter_words, MediaStore.Audio.Albums.ALBUM_KEY);
        }
        return ret;
    }

    /**
     * Each filter word has to match somewhere in artist key, album key and title key joined
     * together. When playlist_id is positive, album_id and artist_id are ignored, the IS_MUSIC
     * restriction is not added, and rows come in PLAY_ORDER. Otherwise album and artist ids, when
     * positive, are ANDed on as extra constraints.
     */
    public static Cursor getSongs(Context ctx, int album_id, int artist_id, int playlist_id, String filter) {
    	String sort_order = MediaStore.Audio.Media.TITLE_KEY;
    	StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.TITLE + " != ''");
    	
    	String[] filter_words = null;
    	if (filter != null) {
    		String[] words = filter.split(" ");
    		filter_words = new String[words.length];
    		
    		java.text.Collator.getInstance().setStrength(Collator.PRIMARY);
    		for (int i=0; i<words.length; i++) {
    			filter_words[i] = "%" + MediaStore.Audio.keyFor(words[i]) + "%";
    		}

    		for (int i=0; i<words.length; i++) {
    			where.append(" AND ");
    			where.append(MediaStore.Audio.Media.ARTIST_KEY + "||");
    			where.append(MediaStore.Audio.Media.ALBUM_KEY + "||");
    			where.append(MediaStore.Audio.Media.TITLE_KEY + " LIKE ?");
    		}
    	}

        ContentResolver res = ctx.getContentResolver();
        Cursor ret;
        if (playlist_id > 0) {
            // AUDIO_ID is aliased to _ID so callers read the media id under the same column name
            // as in the other branch. The member row's own _ID is also returned.
            String[] cols = new String[] {
            	MediaStore.Audio.Playlists.Members.AUDIO_ID + " as " + MediaStore.Audio.Media._ID,
            	MediaStore.Audio.Media.TITLE,
            	MediaStore.Audio.Media.TITLE_KEY,
            	MediaStore.Audio.Media.DATA,
            	MediaStore.Audio.Media.ALBUM,
            	MediaStore.Audio.Media.ARTIST,
            	MediaStore.Audio.Media.ARTIST_ID,
            	MediaStore.Audio.Media.DURATION,
            	MediaStore.Audio.Playlists.Members.PLAY_ORDER,
            	MediaStore.Audio.Playlists.Members._ID
            };
        	sort_order = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
        	ret = res.query(
        			MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id),
        			cols, where.toString(), filter_words, sort_order);
        }
        else {
        	String[] cols = new String[] {
        	    	MediaStore.Audio.Media._ID,
                	MediaStore.Audio.Media.TITLE,
                	MediaStore.Audio.Media.TITLE_KEY,
                	MediaStore.Audio.Media.DATA,
                	MediaStore.Audio.Media.ALBUM,
                	MediaStore.Audio.Media.ARTIST,
                	MediaStore.Audio.Media.ARTIST_ID,
                	MediaStore.Audio.Media.DURATION,
                };
        	// With an album chosen, rows sort by TRACK first and fall back to TITLE_KEY for equal
        	// track numbers.
        	if (album_id > 0) {
        		where.append(" AND " + MediaStore.Audio.Media.ALBUM_ID + "=" + album_id);
        		sort_order = MediaStore.Audio.Media.TRACK + ", " + sort_order;
        	}
        	if (artist_id > 0) {
        		where.append(" AND " + MediaStore.Audio.Media.ARTIST_ID + "=" + artist_id);
        	}
        	
        	// filter out non-music
        	where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
        	
        	ret = res.query(
            		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            		cols, where.toString(), filter_words, sort_order);
        }
        return ret;
    }
    
    /**
     * Uses the same selection rules as getSongs but projects only the media id. shuffle replaces
     * the sort with SQLite's random(), so each query returns a new order.
     */
    public static Cursor getSongIDs(Context ctx, int album_id, int artist_id, int playlist_id, String filter, boolean shuffle) {
    	String sort_order = MediaStore.Audio.Media.TITLE_KEY;
	    StringBuilder where = new StringBuilder();
	    where.append(MediaStore.Audio.Media.TITLE + " != ''");
    	
    	String[] filter_words = null;
    	if (filter != null) {
    		String[] words = filter.split(" ");
    		filter_words = new String[words.length];
    		
    		java.text.Collator.getInstance().setStrength(Collator.PRIMARY);
    		for (int i=0; i<words.length; i++) {
    			filter_words[i] = "%" + MediaStore.Audio.keyFor(words[i]) + "%";
    		}

    		for (int i=0; i<words.length; i++) {
    			where.append(" AND ");
    			where.append(MediaStore.Audio.Media.ARTIST_KEY + "||");
    			where.append(MediaStore.Audio.Media.ALBUM_KEY + "||");
    			where.append(MediaStore.Audio.Media.TITLE_KEY + " LIKE ?");
    		}
    	}

        ContentResolver res = ctx.getContentResolver();
        Cursor ret;
        if (playlist_id > 0) {
            String[] cols = new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID };
            if (shuffle) {
            	// random sort
            	sort_order = "random()";
            }
            else {
            	sort_order = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
            }
        	ret = res.query(
        			MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id),
        			cols, where.toString(), filter_words, sort_order);
        }
        else {
        	String[] cols = new String[] { MediaStore.Audio.Media._ID };
        	if (album_id > 0) {
        		where.append(" AND " + MediaStore.Audio.Media.ALBUM_ID + "=" + album_id);
        		sort_order = MediaStore.Audio.Media.TRACK + ", " + sort_order;
        	}
        	if (artist_id > 0) {
        		where.append(" AND " + MediaStore.Audio.Media.ARTIST_ID + "=" + artist_id);
        	}
        	
        	// filter out non-music
        	where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
        	
        	// Placed after the album block so a shuffle overrides the TRACK ordering set there.
        	if (shuffle) {
            	// random sort
            	sort_order = "random()";
            }

        	ret = res.query(
            		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            		cols, where.toString(), filter_words, sort_order);
        }
        return ret;
    }

    /**
     * The id is appended straight into the clause, so the result has one row or none. Unlike the
     * list queries, it adds ALBUM_ID and TRACK and applies no IS_MUSIC or non-empty title check.
     */
    public static Cursor getSongById(Context ctx, int song_id) {
    	String where = MediaStore.Audio.Media._ID + "=" + song_id;
        String[] cols = new String[] {
        	MediaStore.Audio.Media._ID,
        	MediaStore.Audio.Media.TITLE,
        	MediaStore.Audio.Media.TITLE_KEY,
        	MediaStore.Audio.Media.DATA,
        	MediaStore.Audio.Media.ALBUM,
        	MediaStore.Audio.Media.ALBUM_ID,
        	MediaStore.Audio.Media.TRACK,
        	MediaStore.Audio.Media.ARTIST,
        	MediaStore.Audio.Media.ARTIST_ID,
        	MediaStore.Audio.Media.DURATION,
        };
        ContentResolver res = ctx.getContentResolver();
        return res.query(
        		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        		cols, where, null, null);
    }

    /**
     * Returns s unchanged unless it equals UNKNOWN_STRING; a null s is also returned unchanged.
     */
    public static String formatString(Context ctx, String s, int str_id) {
    	if (UNKNOWN_STRING.equals(s)) 
    		return ctx.getString(str_id);
    	return s;
    }

    /**
     * Filter words are not passed through keyFor here. Each raw word is matched as a substring of
     * NAME, every word has to match, and rows are sorted by NAME.
     */
    public static Cursor getPlaylists(Context ctx, String filter) {
    	StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Playlists.NAME + " != ''");
        String[] cols = new String[] {
        	MediaStore.Audio.Playlists._ID,
        	MediaStore.Audio.Playlists.NAME,
        };
    	String[] filter_words = null;
    	if (filter != null) {
    		String[] words = filter.split(" ");
    		filter_words = new String[words.length];
    		
    		Collator col = java.text.Collator.getInstance();
    		col.setStrength(Collator.PRIMARY);
    		for (int i=0; i<words.length; i++) {
    			filter_words[i] = "%" + words[i] + "%";
    		}

    		for (int i=0; i<words.length; i++) {
    			where.append(" AND ");
    			where.append(MediaStore.Audio.Playlists.NAME + " LIKE ?");
    		}
    	}
    	String whereclause = where.toString();
        ContentResolver res = ctx.getContentResolver();
        return res.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
			cols, whereclause, filter_words, MediaStore.Audio.Playlists.NAME);
    }
    
    /**
     * Returns music added within the last fourteen days, newest first, with the same word filter
     * over artist, album and title keys as getSongs.
     */
    public static Cursor getRecentlyAdded(Context ctx, String filter) {
    	Log.d("PelvaZo", "pulling recently added songs");
		
    	String[] cols = new String[] {
        	MediaStore.Audio.Media._ID,
        	MediaStore.Audio.Media.TITLE,
        	MediaStore.Audio.Media.TITLE_KEY,
        	MediaStore.Audio.Media.DATA,
        	MediaStore.Audio.Media.ALBUM,
        	MediaStore.Audio.Media.ALBUM_ID,
        	MediaStore.Audio.Media.TRACK,
        	MediaStore.Audio.Media.ARTIST,
        	MediaStore.Audio.Media.ARTIST_ID,
        	MediaStore.Audio.Media.DURATION,
        };
		
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.TITLE + " != ''");
    	
    	String[] filter_words = null;
    	if (filter != null) {
    		String[] words = filter.split(" ");
    		filter_words = new String[words.length];
    		
    		java.text.Collator.getInstance().setStrength(Collator.PRIMARY);
    		for (int i=0; i<words.length; i++) {
    			filter_words[i] = "%" + MediaStore.Audio.keyFor(words[i]) + "%";
    		}

    		for (int i=0; i<words.length; i++) {
    			where.append(" AND ");
    			where.append(MediaStore.Audio.Media.ARTIST_KEY + "||");
    			where.append(MediaStore.Audio.Media.ALBUM_KEY + "||");
    			where.append(MediaStore.Audio.Media.TITLE_KEY + " LIKE ?");
    		}
    	}

    	// 60*60*24*14 = 1,209,600 seconds. DATE_ADDED is stored in seconds, so the current
    	// millisecond time is divided by 1000 before the age is subtracted.
    	int MAX_AGE_SECS = 60 * 60 * 24 * 14; // 2 weeks
    	where.append(" AND ").append(MediaStore.Audio.Media.DATE_ADDED).append(">");
    	where.append(System.currentTimeMillis() / 1000 - MAX_AGE_SECS);

        String sort_order = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        ContentResolver res = ctx.getContentResolver();
    	return res.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				cols, where.toString(), filter_words, sort_order);
    }
}
