/*
 * Builds and runs MediaStore queries through the ContentResolver for the device's audio library
 * (artists, albums, songs, playlists), for local videos and for images, and returns cursors, ids,
 * names, counts or Video arrays. Most list queries follow the same path: a WHERE clause that
 * starts by requiring a non-empty name, one LIKE test per space-separated filter word bound to a
 * '%word%' argument, and then appendHiddenWhere to drop a fixed set of hidden artist, album or
 * title values. Alphabetical lists put the expression from getSortColumn into the projection under
 * the SORT_COLUMN alias and sort on that alias, so the projection and the sort order have to
 * change together. The static prefix string set through setSortPrefixes is read each time such a
 * projection is built. Methods that return a Cursor leave closing it to the caller, while the
 * methods that return plain values close the cursors they open.
 */
package com.pelvazo.common.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.Video;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaCursorFetcher {
    /**
     * Added after SORT_COLUMN in each sort order that uses the computed alias, so letters that
     * differ only in case compare as equal. When sort prefixes are set, getSortColumn already
     * upper-cases the key, so this mainly affects ordering when sSortPrefixes is null.
     */
    private static final String COLLATE_NOCASE = "COLLATE NOCASE";
    /**
     * Alias given to the expression built by getSortColumn. Any query whose sort order names this
     * alias must also carry that expression in its projection, or the provider has no column of
     * that name to order by.
     */
    private static final String SORT_COLUMN = "sort_column";
    
    /**
     * Placeholder value that MediaStore stores for missing tags. getSortColumn compares against it
     * exactly to push such rows to the end, and formatString replaces it with a localized label.
     */
    public static final String UNKNOWN_STRING = "<unknown>";
    
    // Values excluded from library queries
    private final static String[] HIDDEN_SONG_ARTISTS = {
        "www.slotradio.com",
    };
    
    /**
     * Album names removed by appendHiddenWhere from the album listings and album counts.
     */
    private final static String[] HIDDEN_SONG_ALBUMS = {
        "SanDisk",
    };
    
    /**
     * Song titles removed by appendHiddenWhere from song queries on both the media table and the
     * playlist-members table, and from the song count.
     */
    private final static String[] HIDDEN_SONG_TITLES = {
        "slotRadio+",
    };
    
    /**
     * Semicolon-separated list of words to strip from sort keys, for example "the;a"; null is the
     * default and leaves the raw column as the key. The value is read each time a projection is
     * built, so a change affects the next query but not cursors that were already returned.
     */
    private static String sSortPrefixes = null;
    public static void setSortPrefixes(String prefixes) {
        sSortPrefixes = prefixes;
    }
    
    /**
     * Returns a projection entry, not a value. With prefixes "the;a" and column artist, the loop
     * builds replace(replace(upper(' '||artist||' '), ' THE ', ' '), ' A ', ' '). A row "The
     * Beatles" becomes " THE BEATLES ", then " BEATLES ", which trims to "BEATLES". The case
     * prefix turns this into the key "0BEATLES", while a row equal to UNKNOWN_STRING gets a key
     * that starts with '1'.
     */
    private static String getSortColumn(String column_title) {
        if (sSortPrefixes == null)
            return column_title + " as " + SORT_COLUMN;

        // The split never yields an empty list for a non-null string; "" gives one empty element,
        // and replacing an empty prefix only collapses doubled spaces before the trim.
        List<String> split = Arrays.asList(sSortPrefixes.split(";"));
        if (split.size() == 0)
            return column_title + " as " + SORT_COLUMN;
        
        // The loop overwrites this on its first pass, and split always has at least one element,
        // so the empty starting value never reaches the SQL.
        String replaceString = "";
        for (int i = 0; i < split.size(); i++) {
            if (i == 0) {
                // The first pass pads the value with spaces so a prefix at the very start or end
                // matches " THE " the same way as a whole word later in the value. Prefixes are
                // removed wherever they occur, not only at the start.
                replaceString = "replace(upper(' '||" + column_title + "||' '), ' " + split.get(i).toUpperCase(Locale.getDefault()) + " ', ' ')";
            }
            else {
                // Every later prefix wraps the previous expression, so removals run in the order
                // the prefixes were given. Each prefix is matched as a whole word.
                replaceString = "replace(" + replaceString + ", ' " + split.get(i).toUpperCase(Locale.getDefault()) + " ', ' ')";
            }
        }
        // The leading digit makes the sort place every known value ("0...") before every
        // UNKNOWN_STRING row ("1..."), whatever letters follow. Only this branch adds that digit.
        // When sSortPrefixes is null the plain column is the key, and unknown rows sort among the
        // others by their text.
        return "case when [" + column_title + "]='" + UNKNOWN_STRING + "' then '1' else '0' end || trim(" + replaceString + ") as '" + SORT_COLUMN + "'";
    }
    
    /**
     * Each space-separated filter word must appear somewhere in the artist name. For the filter
     * "ab cd" the clause is artist != '' AND artist LIKE ? AND artist LIKE ?, with the arguments
     * %ab% and %cd%, followed by the hidden-artist test. An empty filter or doubled spaces produce
     * an empty word whose %% pattern matches every row. A null filter adds no LIKE tests and
     * passes null arguments.
     */
    public static Cursor getArtists(Context ctx, String filter) {
    	StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Artists.ARTIST).append(" != ''");
        
        String[] keywords = null;
        if (filter != null) {
            String[] search_words = filter.split(" ");
            keywords = new String[search_words.length];
            for (int i = 0; i < search_words.length; i++) {
                keywords[i] = '%' + search_words[i] + '%';
            }
            
            for (int i = 0; i < search_words.length; i++) {
                where.append(" AND ");
                where.append(MediaStore.Audio.Artists.ARTIST).append(" LIKE ?");
            }
        } 
        
        // The sort-column expression is projected here because the query sorts on SORT_COLUMN.
        // Removing it from this list would leave the sort order naming a column that does not
        // exist.
        String[] cols = new String[] {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                getSortColumn(MediaStore.Audio.Artists.ARTIST)
        };
        
        ContentResolver resv = ctx.getContentResolver();
        // The hidden test goes last so that its AND joins the whole clause built above. The ?
        // placeholders still line up with keywords because appendHiddenWhere inlines its values as
        // literals and adds no placeholders.
        String where_clause = appendHiddenWhere(where.toString(), MediaStore.Audio.Artists.ARTIST, HIDDEN_SONG_ARTISTS);
        Cursor ret = resv.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, cols,
                where_clause, keywords, SORT_COLUMN + " " + COLLATE_NOCASE);
        
        return ret;
    }

    /**
     * Unlike getArtists, the filter is not split into words. The whole filter is turned into a
     * MediaStore key with keyFor and matched anywhere inside ALBUM_KEY, so it needs a single
     * argument. A null filter lists every album that has a non-empty name and is not hidden.
     */
    public static Cursor getAlbums(Context ctx, String filter) {
    	String where = MediaStore.Audio.Media.ALBUM + " != ''";
    	String[] where_array = null;
        if (filter != null) {
            where = where + " AND " + MediaStore.Audio.Media.ALBUM_KEY + " LIKE ?";
            where_array = new String[] { '%' + MediaStore.Audio.keyFor(filter) + '%' };
        }
        
        String[] cols = new String[] {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Media.ALBUM,
                getSortColumn(MediaStore.Audio.Media.ALBUM)
        };
        
        ContentResolver resv = ctx.getContentResolver();
        String where_clause = appendHiddenWhere(where, MediaStore.Audio.Media.ALBUM, HIDDEN_SONG_ALBUMS);
        Cursor ret = resv.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cols,
                where_clause, where_array, SORT_COLUMN + " " + COLLATE_NOCASE);
        
        return ret;
    }
    
    /**
     * Runs one query per song and matches artist, album and title exactly. The result has the same
     * length and order as the input. A song with no match keeps the default 0, and when several
     * rows match, the first row returned wins.
     */
    public static int[] getNativeSongIds(Context context, Song[] songs) {
    	ContentResolver res = context.getContentResolver();
    	String[] projection = new String[] { MediaStore.Audio.Media._ID };
    	int[] songIds = new int[songs.length];
    	
    	String selection = MediaStore.Audio.Media.ARTIST + "=? AND " +
    		MediaStore.Audio.Media.ALBUM + "=? AND " +
    		MediaStore.Audio.Media.TITLE + "=?";
    	
    	Cursor c;
    	Song s;
    	for (int i = 0; i < songs.length; i++) {
    		s = songs[i];
    		
    		String[] selectionArgs = new String[] {
    			s.artist, s.album, s.title  			
    		};
    		
    		c = res.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
    			projection, selection, selectionArgs, null);
    		// A cursor with no rows leaves songIds[i] at 0. The cursor is closed on every pass, so
    		// only one cursor is open at a time.
    		if (c.moveToFirst())
    			songIds[i] = c.getInt(0);
    		c.close();
    	}
    	
    	return songIds;
    }
    
    /**
     * Passes -1 as the album id. The four-argument version only adds an album restriction when
     * album_id > 0, so this lists all albums that pass the filter.
     */
    public static Cursor getAlbums(Context ctx, int artist_id, String filter) {
    	return getAlbums(ctx, artist_id, filter, -1);
    }
    
    /**
     * The filter words are matched against artist and album joined with no separator. A positive
     * artist_id switches to that artist's album table, and a positive album_id narrows the result
     * to that one album row. For example, artist_id 0 and album_id 12 query the whole album table
     * with _id = 12 added.
     */
    public static Cursor getAlbums(Context ctx, int artist_id, String filter, int album_id) {
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.ALBUM).append(" != ''");
        
        String[] keywords = null;
        if (filter != null) {
            String[] search_words = filter.split(" ");
            keywords = new String[search_words.length];
            for (int i = 0; i < search_words.length; i++) {
                keywords[i] = '%' + search_words[i] + '%';
            }
            
            // Each word gets its own test on the artist||album concatenation, so one word may
            // match the artist and another the album. Every word still has to match somewhere.
            for (int i = 0; i < search_words.length; i++) {
            	where.append(" AND ");
            	where.append(MediaStore.Audio.Media.ARTIST);
            	where.append("||");
                where.append(MediaStore.Audio.Media.ALBUM).append(" LIKE ?");
            }
        } 
        
        // The id is an int and is inlined as a literal, so it adds no bind argument and the
        // keywords array stays aligned with the LIKE placeholders.
        if (album_id > 0) {
        	where.append(" AND ");
        	where.append(MediaStore.Audio.Media._ID + " = " + album_id);
        }
        
        String where_clause = appendHiddenWhere(where.toString(), MediaStore.Audio.Media.ALBUM, HIDDEN_SONG_ALBUMS);
        ContentResolver resv = ctx.getContentResolver();
        Cursor ret;

        // The per-artist album table offers NUMBER_OF_SONGS_FOR_ARTIST. This branch sorts on the
        // plain ALBUM column, so it does not project the sort-column expression and does not use
        // the prefix or unknown-last ordering.
        if (artist_id > 0) {
            String[] cols = new String[] {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_KEY,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS,
                    MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS_FOR_ARTIST,
                    MediaStore.Audio.Artists.Albums.ALBUM_ART
            };
            
            ret = resv.query(MediaStore.Audio.Artists.Albums.getContentUri("external", artist_id), cols, where_clause,
                    keywords, MediaStore.Audio.Media.ALBUM);
        } else {
            // The all-albums branch projects getSortColumn because its sort order names
            // SORT_COLUMN. Its ALBUM_ART column comes from the Albums constants rather than the
            // per-artist ones.
            String[] cols = new String[] {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_KEY,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS,
                    MediaStore.Audio.Albums.ALBUM_ART,
                    getSortColumn(MediaStore.Audio.Media.ALBUM)
            };
        
            ret = resv.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cols, where_clause,
                    keywords, SORT_COLUMN + " " + COLLATE_NOCASE);
        }
        
        return ret;
    }


    /**
     * Builds one placeholder per id, for example "_id in (?,?,?)" with the arguments "4", "9" and
     * "2" for the ids {4, 9, 2}. Rows come back ordered by _id, not in the order of the array, so
     * callers must match rows by id.
     */
    public static Cursor getAlbumArts(Context ctx, int [] albumIds) {
    	String cols[] = new String [] {
    			MediaStore.Audio.Albums._ID, 
    			MediaStore.Audio.Albums.ALBUM_ART
    	};
    	String[] keywords = new String[albumIds.length];
    	StringBuilder finalWhere = new StringBuilder("_id in (");
    	for (int i = 0; i < albumIds.length; i++) {
    		if (0 != i) {
    			finalWhere.append(',');
    		}
    		finalWhere.append('?');
    		keywords[i] = String.valueOf(albumIds[i]);
    	}
    	finalWhere.append(')');
    	
    	ContentResolver resv = ctx.getContentResolver();
    	return resv.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cols,
    			finalWhere.toString(), keywords, MediaStore.Audio.Albums._ID);
    }
    
    /**
     * Despite the "Or" in the name, a given title and a given artist are joined with AND, so both
     * must match. Each value is turned into a key with keyFor and compared by equality with
     * TITLE_KEY or ARTIST_KEY. A value whose key is empty adds no test, and the projection gains
     * the TITLE or ARTIST column only for the values that were used.
     */
    public static Cursor getSongByTitleOrArtist(Context ctx, String title,
            String artist) {
        ContentResolver resv = ctx.getContentResolver();
        List<String> colList = new ArrayList<String>(3);
        List<String> args = new ArrayList<String>(2);
        StringBuilder where = new StringBuilder();
        String s;

        colList.add(MediaStore.Audio.Media._ID);
        // The title is checked twice: first that the raw text has characters, then that its key
        // does. A title whose key comes out empty adds no condition and no argument.
        if (StringUtils.hasChars(title)) {
        	s = MediaStore.Audio.keyFor(title);
        	
        	if (StringUtils.hasChars(s)) {
	            colList.add(MediaStore.Audio.Media.TITLE);
	            args.add(s);
	            where.append(MediaStore.Audio.Media.TITLE_KEY + "=?");
            }
        }
        
        if (StringUtils.hasChars(artist)) {
        	s = MediaStore.Audio.keyFor(artist);
        	
        	if (StringUtils.hasChars(s)) {
	            // The AND separator is added only when a title test was already written. args and
	            // the WHERE clause grow together, so the args list can stand in for checking
	            // whether the clause is empty.
	            if (!args.isEmpty()) {
	                where.append(" AND ");
	            }
	            colList.add(MediaStore.Audio.Media.ARTIST);
	            args.add(s);
	            where.append(MediaStore.Audio.Media.ARTIST_KEY + "=?");
            }
        }
        
        String[] cols = new String[colList.size()];
        colList.toArray(cols);
        String[] whereArgs = new String[args.size()];
        args.toArray(whereArgs);
        // If neither value produced a key, where is empty and appendHiddenWhere returns just the
        // parenthesised NOT IN test, so the query returns every song whose title is not hidden.
        String where_clause = appendHiddenWhere(where.toString(), MediaStore.Audio.Media.TITLE, HIDDEN_SONG_TITLES);
        Cursor c = resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where_clause,
                whereArgs, MediaStore.Audio.Media.TITLE_KEY);
        return c;
    }
    
    /**
     * Matches the name anywhere in either the title or the artist, so one argument is bound to two
     * placeholders. There is no hidden-title test and no IS_MUSIC test here, and the results are
     * sorted on the raw TITLE column.
     */
    public static Cursor getSongsBySongOrArtistName(Context ctx, String name) {
	ContentResolver resv = ctx.getContentResolver();
        List<String> colList = new ArrayList<String>(3);
        List<String> args = new ArrayList<String>(2);
        StringBuilder where = new StringBuilder();

        colList.add(MediaStore.Audio.Media._ID);
        colList.add(MediaStore.Audio.Media.TITLE);
        colList.add(MediaStore.Audio.Media.ARTIST);
	// Two identical arguments are needed because the clause has two ? placeholders. Binding is
	// positional, so the first fills the title test and the second fills the artist test.
	args.add('%' + name + '%');
	args.add('%' + name + '%');

        where.append("UPPER(").append(MediaStore.Audio.Media.TITLE).append(")")
             .append(" LIKE ?")
             .append(" OR")
	     .append(" UPPER(").append(MediaStore.Audio.Media.ARTIST).append(")")
             .append(" LIKE ?");

        String[] cols = new String[colList.size()];
        colList.toArray(cols);
        String[] whereArgs = new String[args.size()];
        args.toArray(whereArgs);
	Cursor c = resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where.toString(),
			whereArgs, MediaStore.Audio.Media.TITLE);
	return c;
    }
    
    /**
     * Returns -1 when the title is null or empty, or when nothing matches. An artist on its own is
     * never searched, because the title check comes first. The cursor is closed in finally even if
     * reading the id throws.
     */
    public static int getSongIdByTitleOrArtist(Context ctx, String title, String artist) {
        int songId = -1;
        if (!TextUtils.isEmpty(title)) { // only if non-empty string is passed in
        	Cursor c = null;
        	try {
        	c = getSongByTitleOrArtist(ctx, title, artist);
	        if (c != null && c.moveToFirst()) {
	            songId = c.getInt(0);
	        }
        	} finally {
        	    if (c != null) {
        	        c.close();
        	    }
        	}
        }
        return songId;
    }

    /**
     * Defaults checkAlbums to true, so the filter words also match album names.
     */
    public static Cursor getSongs(Context ctx, int album_id, int artist_id,
            int playlist_id, String filter) {
        return getSongs(ctx, album_id, artist_id, playlist_id, filter, true);
    }
    
    /**
     * The filter words are matched against the raw name columns. A positive playlist_id takes
     * priority, and in that case album_id, artist_id and the IS_MUSIC test are all ignored.
     * Otherwise album and artist ids narrow the media table. A positive album_id alone orders the
     * rows by TRACK, the playlist branch orders by PLAY_ORDER, and all other calls order by the
     * computed sort key.
     */
    public static Cursor getSongs(Context ctx, int album_id, int artist_id,
            int playlist_id, String filter, boolean checkAlbums) {
        
        String sortOrder;
    	if (album_id > 0) {
    		sortOrder = MediaStore.Audio.Media.TRACK;
    	} else {
    		sortOrder = SORT_COLUMN + " " + COLLATE_NOCASE;
    	}
        
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.TITLE).append(" != ''");
        
        String[] keywords = null;
        // Unlike the other filters in this class, which only test for null, an empty filter adds
        // no LIKE tests here, so keywords stays null to match the clause.
        if (StringUtils.hasChars(filter)) {
            String[] search_words = filter.split(" ");
            keywords = new String[search_words.length];
            Collator c = Collator.getInstance();
            c.setStrength(Collator.PRIMARY);
            for (int i = 0; i < search_words.length; i++) {
                keywords[i] = '%' + search_words[i] + '%';
            }
            
            for (int i = 0; i < search_words.length; i++) {
            	where.append(" AND ");
                where.append(MediaStore.Audio.Media.ARTIST);
               	where.append("||");
                // With checkAlbums false each word is tested against artist||title only. Album
                // names are then left out of the match, but the number of placeholders per word
                // does not change.
                if (checkAlbums)
                	where.append(MediaStore.Audio.Media.ALBUM + "||");
                where.append(MediaStore.Audio.Media.TITLE).append(" LIKE ?");
            }
        } 
        
        ContentResolver resv = ctx.getContentResolver();
        Cursor ret;

        // The members table is queried with AUDIO_ID renamed to _id, so callers read the audio id
        // under the same column name as in the media-table branch. The membership row id is
        // returned separately as row_id. It is qualified with the map table name so that it refers
        // to the playlist entry rather than the audio row.
        if (playlist_id > 0) {
            String[] cols = new String[] {
            		MediaStore.Audio.Playlists.Members.AUDIO_ID + " as " + MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.TITLE_KEY,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Playlists.Members.TRACK,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                    "audio_playlists_map." + MediaStore.Audio.Playlists.Members._ID + " as row_id",
                    getSortColumn(MediaStore.Audio.Media.TITLE)
            };
            
        	// This replaces the sort order chosen from album_id. Playlist rows always keep their
        	// play order, even when an album id is also passed.
        	sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;            
            String where_clause = appendHiddenWhere(where.toString(), MediaStore.Audio.Media.TITLE, HIDDEN_SONG_TITLES);
            ret = resv.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id),
                    cols, where_clause, keywords, sortOrder);
        
        } else {

            String[] cols = new String[] {
            		MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.TITLE_KEY,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DURATION,
                    getSortColumn(MediaStore.Audio.Media.TITLE)
            };
            
            // The album and artist restrictions are added only in this branch, after the LIKE
            // tests, and both are inlined integers.
            if (album_id > 0) {
            	where.append(" AND " + MediaStore.Audio.Media.ALBUM_ID + "=" + album_id);
            }
            
            if (artist_id > 0) {
            	where.append(" AND " + MediaStore.Audio.Media.ARTIST_ID + "=" + artist_id);
            }
            
         // dont show notification, alarm or ringtone id3 tagged files in UI library
            where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
             
            String where_clause = appendHiddenWhere(where.toString(), MediaStore.Audio.Media.TITLE, HIDDEN_SONG_TITLES);
            ret = resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where_clause,
                    keywords, sortOrder);
        }
        return ret;
    }
    
    /**
     * Counts the playlist members that have a non-empty title and are not hidden, using a count(*)
     * projection. The result is 0 when the query fails, returns no cursor or has no row.
     * Exceptions are logged rather than thrown, and the cursor is closed in finally.
     */
    public static long getSongsCountForPlaylist(Context context, int playlistId) {
	    	StringBuilder where = new StringBuilder();
	        where.append(MediaStore.Audio.Media.TITLE).append(" != ''");
	        
	        ContentResolver resv = context.getContentResolver();
	        String[] cols = new String[] {
	        		"count(*)", 
	        };

	        Cursor cursor = null;
	        long count = 0;
	        String where_clause = "";
	        
	        try {
		        where_clause = appendHiddenWhere(where.toString(), MediaStore.Audio.Media.TITLE, HIDDEN_SONG_TITLES);
		        cursor = resv.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
		            cols, where_clause, null, null);
		        	        
		        if (cursor != null && cursor.moveToFirst()) {
					count = cursor.getLong(0);
				}
	        }
	        catch (Exception getCountExcpetion) {
	        	Log.e("MediaCursorFetcher, getSongsCountForPlaylist", getCountExcpetion);
	        }
	        finally {
	        	if (cursor != null) {
	        		cursor.close();
	        	}
	        }
	        
	        return count;
    }
    
    /**
     * Returns only song ids, plus the sort key that the default sort order needs. Filter words are
     * turned into keys with keyFor and matched against ARTIST_KEY||ALBUM_KEY||TITLE_KEY rather
     * than the raw names. When randomOrder is true it replaces the TRACK, PLAY_ORDER or sort-key
     * order in either branch.
     */
    public static Cursor getSongIDs(Context ctx, int album_id, int artist_id,
            int playlist_id, String filter, boolean randomOrder) {
        
        String sortOrder;
    	if (album_id > 0) {
    		sortOrder = MediaStore.Audio.Media.TRACK;
    	} else {
    		sortOrder = SORT_COLUMN + " " + COLLATE_NOCASE;
    	}
        
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.TITLE).append(" != ''");
        
        String[] keywords = null;
        if (filter != null) {
            String[] search_words = filter.split(" ");
            keywords = new String[search_words.length];
            Collator c = Collator.getInstance();
            c.setStrength(Collator.PRIMARY);
            for (int i = 0; i < search_words.length; i++) {
                // Each word is turned into a key before being wrapped in %, so it is compared with
                // the key columns in the same form. A null filter adds no tests.
                keywords[i] = '%' + MediaStore.Audio.keyFor(search_words[i]) + '%';
            }
            
            for (int i = 0; i < search_words.length; i++) {
            	where.append(" AND ");
               	where.append(MediaStore.Audio.Media.ARTIST_KEY);
               	where.append("||");
               	where.append(MediaStore.Audio.Media.ALBUM_KEY);
               	where.append("||");
                where.append(MediaStore.Audio.Media.TITLE_KEY).append(" LIKE ?");
            }
        } 
        
        ContentResolver resv = ctx.getContentResolver();
        Cursor ret;
        String where_clause;
        
        if (playlist_id > 0) {
            String[] cols = new String[] {
            		MediaStore.Audio.Playlists.Members.AUDIO_ID + " as " + MediaStore.Audio.Media._ID,
                    getSortColumn(MediaStore.Audio.Media.TITLE)
            };
            
            sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
            // random() is passed as the ORDER BY expression, so SQLite shuffles the member rows on
            // every query.
            if (randomOrder) {
            	sortOrder = "random()";
            }
            
            where_clause = appendHiddenWhere(where.toString(), MediaStore.Audio.Media.TITLE, HIDDEN_SONG_TITLES);
            ret = resv.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id),
                    cols, where_clause, keywords, sortOrder);
        
        } else {

            String[] cols = new String[] {
            		MediaStore.Audio.Media._ID,
            		getSortColumn(MediaStore.Audio.Media.TITLE)
            };
            
            if (album_id > 0) {
            	where.append(" AND " + MediaStore.Audio.Media.ALBUM_ID + "=" + album_id);
            }
            
            if (artist_id > 0) {
            	where.append(" AND " + MediaStore.Audio.Media.ARTIST_ID + "=" + artist_id);
            }
            
            where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
            
            if (randomOrder) {
            	sortOrder = "random()";
            }
            where_clause = appendHiddenWhere(where.toString(), MediaStore.Audio.Media.TITLE, HIDDEN_SONG_TITLES);
            ret = resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where_clause,
                    keywords, sortOrder);
        }
        return ret;
    }
  
    /**
     * Picks one music row that has both a title and an artist. Returns -1 when there is no cursor
     * or no row.
     */
    public static int getRandomSongId(Context context) {
    	int id = -1;
    	
        ContentResolver resolver = context.getContentResolver();
        String[] cols = new String[] {
        		MediaStore.Audio.Media._ID
        };
        
        String where = MediaStore.Audio.Media.TITLE + " != '' AND " +
        	MediaStore.Audio.Media.ARTIST + " != '' AND " +
        	MediaStore.Audio.Media.IS_MUSIC + "=1";
        String where_clause = appendHiddenWhere(where, MediaStore.Audio.Media.TITLE, HIDDEN_SONG_TITLES);
        // LIMIT is attached to the sort order because the resolver query has no separate limit
        // argument. The provider appends the sort order after ORDER BY, which gives ORDER BY
        // random() LIMIT 1.
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                   cols, where_clause, null, "random() LIMIT 1");
        
        if (c != null && c.moveToFirst())
        	id = c.getInt(0);
        
        if (c != null)
        	c.close();
        
        return id;
    }
    
    /**
     * Looks up one audio row by its numeric id and returns the full set of type flags (alarm,
     * music, notification, podcast, ringtone). There are no hidden or IS_MUSIC filters, so any
     * audio row with that id is returned.
     */
    public static Cursor getSongById(Context ctx, int songId) {
        String where = MediaStore.Audio.Media._ID + '=' + songId;
        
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
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.IS_ALARM,
        		MediaStore.Audio.Media.IS_MUSIC,
        		MediaStore.Audio.Media.IS_NOTIFICATION,
        		MediaStore.Audio.Media.IS_PODCAST,
        		MediaStore.Audio.Media.IS_RINGTONE
        };
        
        ContentResolver resv = ctx.getContentResolver();
        Cursor ret = resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null, null);
        return ret;
    }
    
    /**
     * Reads songIds from index start up to, but not including, start + length. For example, start
     * 2 and length 3 inline the ids at positions 2, 3 and 4 as "_id IN (a,b,c)". No sort order is
     * given, so rows come back in the provider's order, not the array's.
     */
    public static Cursor getSongsByIds(Context ctx, int[] songIds, int start, int length) {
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
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.IS_ALARM,
        		MediaStore.Audio.Media.IS_MUSIC,
        		MediaStore.Audio.Media.IS_NOTIFICATION,
        		MediaStore.Audio.Media.IS_PODCAST,
        		MediaStore.Audio.Media.IS_RINGTONE
        };
        
        StringBuilder builder = new StringBuilder();
        // The comma is added before every id except the first, which the empty builder signals.
        for (int i = start; i < start + length; i++) {
        	if (builder.length() > 0)
        		builder.append(',');
        	builder.append(songIds[i]);
        }
        String where = MediaStore.Audio.Media._ID + " IN (" + builder.toString() + ")";
        
        ContentResolver resv = ctx.getContentResolver();
        return resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null, null);
    }
    
    /**
     * Queries the media table rather than the artists table, so the artist name is read from the
     * first track carrying that ARTIST_ID.
     */
    public static String getArtistById(Context ctx, int artistId) {
    	String ret = null;
        String where = MediaStore.Audio.Media.ARTIST_ID + '=' + artistId;
        
        String[] cols = new String[] {
        		MediaStore.Audio.Media.ARTIST
        };
        
        ContentResolver resv = ctx.getContentResolver();
        // Returns the first artist name, or null when there is no match.
        Cursor cursor = resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null, null);
        
        if (cursor != null && cursor.moveToFirst()) {
        	ret = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        }
        if (cursor != null)
        	cursor.close();
        return ret;
    }
    
    /**
     * Returns one row per track of the album, so the same artist and album pair can repeat.
     * Callers usually read only the first row.
     */
    public static Cursor getAlbumAndArtistByAlbumId(Context ctx, int albumId) {
    	
        String where = MediaStore.Audio.Media.ALBUM_ID + '=' + albumId;
        
        String[] cols = new String[] {
        		MediaStore.Audio.Media.ARTIST,
        		MediaStore.Audio.Media.ALBUM
        };
        
        ContentResolver resv = ctx.getContentResolver();
        Cursor c = resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null, null);
        return c;
    }
    
    /**
     * Replaces the MediaStore placeholder with the string resource given by resStringUnknown. Any
     * other value, including null, is returned unchanged.
     */
    public static String formatString(Context ctx, String value, int resStringUnknown) {
        if (UNKNOWN_STRING.equals(value)) {
            return ctx.getString(resStringUnknown);
        }
        return value;
    }
      
    /**
     * Each filter word must appear in the playlist name. There is no hidden-value test for
     * playlists, and results are sorted by the raw NAME column rather than the computed sort key.
     */
    public static Cursor getPlaylists(Context ctx, String filter) {
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Playlists.NAME).append(" != ''");
        
        String[] cols = new String[] {
        		MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
        };
        
        String[] keywords = null;
        if (filter != null) {
            String[] search_words = filter.split(" ");
            keywords = new String[search_words.length];
            Collator c = Collator.getInstance();
            c.setStrength(Collator.PRIMARY);
            for (int i = 0; i < search_words.length; i++) {
                keywords[i] = '%' + search_words[i] + '%';
            }
            
            for (int i = 0; i < search_words.length; i++) {
            	where.append(" AND ");
                where.append(MediaStore.Audio.Playlists.NAME).append(" LIKE ?");
            }
        } 
        
        String whereclause = where.toString();
        ContentResolver resv = ctx.getContentResolver();
        Cursor ret;

        ret = resv.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols,
            whereclause, keywords, MediaStore.Audio.Playlists.NAME);
        return ret;
    }
    
    /**
     * The id is inlined into the selection and no bind arguments are passed. At most one row is
     * expected, so sorting by name has no visible effect.
     */
    public static Cursor getPlaylistById(Context ctx, int id) {
    	String s = MediaStore.Audio.Playlists._ID + "=" + id;
    	
    	String[] cols = new String[] {
               MediaStore.Audio.Playlists._ID,
               MediaStore.Audio.Playlists.NAME,
       	};
    	
    	ContentResolver resv = ctx.getContentResolver();
    	return resv.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, s + "", null,
    			MediaStore.Audio.Playlists.NAME);
    }
    
    /**
     * Returns null when there is no cursor or no row. Exceptions thrown while closing the cursor
     * are swallowed, so a close failure cannot replace the name that was already read.
     */
    public static String getPlaylistNameById(Context ctx, int id) {
    	String name = null;
    	Cursor cursor = getPlaylistById(ctx, id);
        if (cursor != null) {
        	try {
        		if (cursor.moveToFirst()) {
        			// "name" is the text value of MediaStore.Audio.Playlists.NAME.
        			// getColumnIndexOrThrow fails loudly if the projection in getPlaylistById ever
        			// drops it.
        			int column_index = cursor.getColumnIndexOrThrow("name");
	        		name = cursor.getString(column_index);
        		}
        	}
        	finally {
        		try {
        			cursor.close();
        		} catch (Exception e1) {}
        	}
        }
        return name;
    }

    public static Cursor getRecentlyAdded(Context ctx, String filter) {
        return getRecentlyAdded(ctx, filter, false);
    }
       
    
    /**
     * Lists songs whose DATE_ADDED falls within the last 14 days, newest first, or in random order
     * when randomOrder is true. Filter words are turned into keys and matched against the three
     * key columns, as in getSongIDs. There is no IS_MUSIC test here, so any audio row can appear.
     */
    public static Cursor getRecentlyAdded(Context ctx, String filter, boolean randomOrder) {
        Log.d("MediaCursorFetcher", "pulling recently added songs");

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
                MediaStore.Audio.Media.DURATION
        };
        
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.TITLE).append(" != ''");

        String[] keywords = null;
        if (filter != null) {
            String[] search_words = filter.split(" ");
            keywords = new String[search_words.length];
            Collator c = Collator.getInstance();
            c.setStrength(Collator.PRIMARY);
            for (int i = 0; i < search_words.length; i++) {
                keywords[i] = '%' + MediaStore.Audio.keyFor(search_words[i]) + '%';
            }
            
            for (int i = 0; i < search_words.length; i++) {
            	where.append(" AND ");
               	where.append(MediaStore.Audio.Media.ARTIST_KEY);
               	where.append("||");
               	where.append(MediaStore.Audio.Media.ALBUM_KEY);
               	where.append("||");
                where.append(MediaStore.Audio.Media.TITLE_KEY).append(" LIKE ?");
            }
        } 
        
        // DATE_ADDED is stored in seconds since the epoch, so the current time is divided by 1000
        // before the window is subtracted. 14 * 86400 is 1,209,600 seconds. With a current time of
        // 1,700,000,000 s, the test becomes date_added > 1698790400.
        final int RECENT_TIMEFRAME = 14*86400; //14 days "The last 14 days"
        
        where.append(" AND ").append(MediaStore.Audio.Media.DATE_ADDED).append(">").append(System.currentTimeMillis()/1000 - RECENT_TIMEFRAME);
            
        ContentResolver resv = ctx.getContentResolver();
        Cursor ret;

        // Because this branch uses no computed sort key, the projection needs no getSortColumn
        // entry.
        String descendingOrder = "date_added DESC";
	if (randomOrder)
		descendingOrder = "random()";

	String where_clause = appendHiddenWhere(where.toString(), MediaStore.Audio.Media.TITLE, HIDDEN_SONG_TITLES);
	Log.d("Where clause for getRecentlyAdded: " + where_clause);
        ret = resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where_clause,
			keywords, descendingOrder);

        return ret;
    }
    
    /**
     * Each filter word must appear in the video title. Results are sorted by the raw title, or by
     * random() when randomOrder is true. No hidden-value test is applied to videos.
     */
    public static Cursor getLocalVideos(Context ctx, String filter, boolean randomOrder) {
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Video.Media.TITLE).append(" != ''");
        
        String[] keywords = null;
        if (filter != null) {
            String[] search_words = filter.split(" ");
            keywords = new String[search_words.length];
            Collator c = Collator.getInstance();
            c.setStrength(Collator.PRIMARY);
            for (int i = 0; i < search_words.length; i++) {
                keywords[i] = '%' + search_words[i] + '%';
            }
            
            for (int i = 0; i < search_words.length; i++) {
            	where.append(" AND ");
                where.append(MediaStore.Video.Media.TITLE).append(" LIKE ?");
            }
        } 
        
        ContentResolver resv = ctx.getContentResolver();
        String[] cols = new String[] {
        		MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
        };
        
        String descendingOrder = "title";
        if (randomOrder)
        	descendingOrder = "random()";
        
        Cursor ret = resv.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, where.toString(),
                keywords, descendingOrder);
        return ret;
    }

    /**
     * Builds the same title filter as getLocalVideos and counts the matching rows with count(*).
     * The result is 0 when the query fails or returns nothing, and the failure is logged rather
     * than thrown.
     */
    public static long getLocalVideosCount(Context ctx, String filter) {
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Video.Media.TITLE).append(" != ''");

        String[] keywords = null;
        if (filter != null) {
            String[] search_words = filter.split(" ");
            keywords = new String[search_words.length];
            Collator c = Collator.getInstance();
            c.setStrength(Collator.PRIMARY);
            for (int i = 0; i < search_words.length; i++) {
                keywords[i] = '%' + search_words[i] + '%';
            }

            for (int i = 0; i < search_words.length; i++) {
                where.append(" AND ");
                where.append(MediaStore.Video.Media.TITLE).append(" LIKE ?");
            }
        }

        ContentResolver resv = ctx.getContentResolver();
        String[] cols = new String[] {"count(*)"};
        Cursor cursor = null;
        long count = 0;

        try {
            cursor = resv.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols,
                    where.toString(), keywords, null);

            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        }
        catch (Exception getCountExcpetion) {
            Log.e("MediaCursorFetcher, getLocalVideosCount", getCountExcpetion);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }


    /**
     * Looks up one video by its inlined numeric id. The projection matches getLocalVideos, so
     * fetchLocalVideos can read either cursor.
     */
    public static Cursor getLocalVideoById(Context ctx, int videoId) {
        String where = MediaStore.Video.Media._ID + '=' + videoId;
        
        String[] cols = new String[] {
        		MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
        };
        
        ContentResolver resv = ctx.getContentResolver();
        Cursor ret = resv.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, where, null, null);
        return ret;
    }

    /**
     * Turns every row of a video cursor into a Video, reading columns by name, so the cursor must
     * carry the _ID, TITLE, ARTIST and DATA columns. The cursor is left open, positioned after its
     * last row, and the caller still owns it.
     */
    public static Video[] fetchLocalVideos(Cursor cursor, boolean shuffleOutput) {
    	Video[] ret = null;
    	
		// A null or empty cursor leaves ret as null rather than an empty array, so callers must
		// check for null.
		if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
			ret = new Video[cursor.getCount()];
			int i = 0;
			do {
				Video satTv = new Video();
				satTv.mylibrary_id = (int) cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				satTv.song_title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
				satTv.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ARTIST));
				satTv.hq_url = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				// Both URLs point at the same local file path taken from DATA. Local videos have
				// only one source.
				satTv.lq_url = satTv.hq_url;
				ret[i++] = satTv;
				
			} while (cursor.moveToNext());
		}		
		if (shuffleOutput && ret != null && ret.length > 1) {
			// Math.random() is below 1, so randomPosition goes from i up to length - 1 and never
			// past the end. With length 4 and i = 1, it is 1 + (int)(r * 3), which is 1, 2 or 3.
			// Arrays of length 0 or 1 skip shuffling.
			Video tmp;		
			for (int i = 0; i < ret.length; i++) {
				// Each slot swaps with a random position from itself to the end, so every
				// permutation is equally likely.
				int randomPosition = i + (int) (Math.random() * (ret.length - i));
				tmp = ret[i];
				ret[i] = ret[randomPosition];
				ret[randomPosition] = tmp;
				tmp = null;
			}
		}
		
        return ret;
    }
    
    /**
     * Returns a single-row cursor holding count(*) of the non-hidden music rows. The caller reads
     * column 0 and closes the cursor. KeepAliveBond keeps one of these open.
     */
    public static Cursor getSongCount(Context ctx) {
    	ContentResolver resv = ctx.getContentResolver();
    	String[] cols = new String[] { "count(*)" };
    	String where = appendHiddenWhere(MediaStore.Audio.Media.IS_MUSIC + "=1", MediaStore.Audio.Media.TITLE, HIDDEN_SONG_TITLES);
    	return resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null, null);
    }

    /**
     * Logs the music library twice: first every music row, then only the rows that have a
     * non-empty title.
     */
    public static void dumpAllSongs(Context ctx) {
    	dumpAllSongs(ctx, false);
    	dumpAllSongs(ctx, true);
    }
    
    /**
     * Dump out songs available on the device
     */
    public static void dumpAllSongs(Context ctx, boolean noTitle) {
        // A true noTitle restricts the dump to rows with a non-empty title, and false applies no
        // title test. Both passes keep the IS_MUSIC and hidden-title filters.
        Log.d("MediaCursorFetcher::dumpAllSongs: notitle="+noTitle);
        String sortOrder = SORT_COLUMN + " " + COLLATE_NOCASE;
        
        StringBuilder where = new StringBuilder();
        if (noTitle) {
            where.append(MediaStore.Audio.Media.TITLE).append(" != ''");
        }
        
        String[] keywords = null;
        
        ContentResolver resv = ctx.getContentResolver();
        Cursor ret;

        String[] cols = new String[] {
        		MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.TITLE_KEY,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK,
                getSortColumn(MediaStore.Audio.Media.TITLE)
        };
        
        // dont show notification, alarm or ringtone id3 tagged files in UI library
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
        
        String where_clause = appendHiddenWhere(where.toString(), MediaStore.Audio.Media.TITLE, HIDDEN_SONG_TITLES);
        ret = resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where_clause,
                keywords, sortOrder);
        
        int cnt = 0;
        if (ret != null) {
            try {
                // Iterates from the first row, and moveToNext returns false after the last row. An
                // empty cursor skips the loop body and logs a count of 0.
                for (boolean r = ret.moveToFirst(); r ; r=ret.moveToNext()) {
                    Song s = null;
                    try {
                        // The Song constructor reads the current cursor row. A
                        // SongNotFoundException is logged as a null entry instead of stopping the
                        // dump, and the counter still advances.
                        s = new Song(ctx, ret);
                    } catch (Song.SongNotFoundException snfe) {
                        s = null;
                    }
                    Log.d("MediaCursorFetcher::dumpAllSongs: ["+cnt+"]: "+s);
                    cnt ++;
                }
                Log.d("MediaCursorFetcher::dumpAllSongs: cnt="+cnt);
            } finally {
                if (ret != null) {
                    ret.close();
                }
            }
        }
    }

    /**
     * @param where current WHERE clause
     * @param column column to search
     * @param values list of values for the specified column
     * @return WHERE clause appended with the column and values
     */
    private static String appendHiddenWhere(String where, String column, String[] values) {
        // For the where "title != ''", the column title and one value v, the result is "title !=
        // '' AND (title NOT IN('v'))". With an empty where it is just "(title NOT IN('v'))". With
        // no values it returns where unchanged, or "" if where has no characters. The values are
        // inlined as quoted literals and add no bind arguments.
        String hiddenWhere = "";
        if (values.length > 0) {
            hiddenWhere += (StringUtils.hasChars(where) ? " AND " : "") + "(" + column + " NOT IN(";
            for (int i = 0; i < values.length; i++) {
                hiddenWhere += (i != 0 ? ", " : "") + "'" + values[i] + "'";
            }
            hiddenWhere += "))";
        }
        if (StringUtils.hasChars(where)) {
            hiddenWhere = where + hiddenWhere;
        }
        return hiddenWhere;
    }
    
    /**
     * Returns the artists-table row for the id, with just its id and name.
     */
    public static Cursor getArtistByIdAsCursor(Context ctx, int artistId)
    {        
        String where = MediaStore.Audio.Artists._ID + '=' + artistId;
        
        String[] cols = new String[] {
        		MediaStore.Audio.Artists._ID,
        		MediaStore.Audio.Artists.ARTIST
        };
        
        ContentResolver resv = ctx.getContentResolver();
        return resv.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, cols, where, null, null);
    }
    
    /**
     * Lists the id and file path of every audio row for the artist, with no music, hidden-value or
     * ordering filters.
     */
    public static Cursor getTracksByArtistId(Context ctx, int artistId)
    {
        String where = MediaStore.Audio.Media.ARTIST_ID + '=' + artistId;
        
        String[] cols = new String[] {
        		MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA
        };
        ContentResolver resv = ctx.getContentResolver();
        return resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null, null);        
    }
    
    /**
     * Lists the id and file path of every audio row on the album, with no music, hidden-value or
     * ordering filters.
     */
    public static Cursor getTracksByAlbumId(Context ctx, int albumId)
    {
        String where = MediaStore.Audio.Media.ALBUM_ID + '=' + albumId;
        
        String[] cols = new String[] {
        		MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA
        };
        ContentResolver resv = ctx.getContentResolver();
        return resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null, null);
    }
    
    /**
     * Overwrites all five type flags on one audio row, writing each as "1" or "0". For example,
     * music true and the others false marks the row as music only. Returns the number of rows
     * updated, which is 0 when no row has the id or when the provider rejects the update with
     * UnsupportedOperationException.
     */
    public static int setSongTypeBySongId(Context ctx, int songId, boolean alarm,
    	boolean music, boolean notification, boolean podcast, boolean ringtone) {

        ContentResolver resolver = ctx.getContentResolver();
        // Appending the id to the collection URI targets that single row, so no selection is
        // needed.
        Uri ringUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
        int songsSet = 0;

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.IS_ALARM, alarm ? "1" : "0" );
            values.put(MediaStore.Audio.Media.IS_MUSIC, music ? "1" : "0" );
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification ? "1" : "0" );
            values.put(MediaStore.Audio.Media.IS_PODCAST, podcast ? "1" : "0" );
            values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone ? "1" : "0" );
            songsSet = resolver.update(ringUri, values, null, null);
        } catch (UnsupportedOperationException ex) {}
        
        return songsSet;         
    }
    
    /**
     * Returns the album's id, name, album artist and first year from the albums table.
     */
    public static Cursor getAlbumById(Context ctx, int albumId) {
    	
        String where = MediaStore.Audio.Albums._ID + '=' + albumId;
        
        String[] cols = new String[] {
        		MediaStore.Audio.Albums._ID,
        		MediaStore.Audio.Albums.ALBUM,
        		MediaStore.Audio.Albums.ARTIST,
        		MediaStore.Audio.Albums.FIRST_YEAR
        };
        
        ContentResolver resv = ctx.getContentResolver();
        return resv.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cols, where, null, null);
    }
    
    /**
     * Returns the album name, or null when there is no cursor or no row. Close failures are
     * swallowed.
     */
    public static String getAlbumNameById(Context ctx, int albumId) {
    	String name = null;
    	Cursor cursor = getAlbumById(ctx, albumId);
        if (cursor != null) {
        	try {
        		if (cursor.moveToFirst()) {
        			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
	        		name = cursor.getString(column_index);
        		}
        	}
        	finally {
        		try {
        			cursor.close();
        		} catch (Exception e1) {}
        	}
        }
        return name;
    }
    
    /**
     * Reads the ARTIST column of the albums table, which is the album-level artist rather than
     * each track's artist. Returns null when there is no row.
     */
    public static String getAlbumArtistNameById(Context ctx, int albumId) {
    	String name = null;
    	Cursor cursor = getAlbumById(ctx, albumId);
        if (cursor != null) {
        	try {
        		if (cursor.moveToFirst()) {
        			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
	        		name = cursor.getString(column_index);
        		}
        	}
        	finally {
        		try {
        			cursor.close();
        		} catch (Exception e1) {}
        	}
        }
        return name;
    }
    
    /**
     * Finds audio rows whose DATA column equals the path exactly. The path is bound as an
     * argument, so it needs no escaping, and String.valueOf turns a null path into the text
     * "null".
     */
    public static Cursor getSongByFilePath(Context ctx, String filePath) {

        String where = MediaStore.Audio.Media.DATA + "=?";
        String[] whereArgs = new String[] { String.valueOf(filePath) };

        String[] cols = new String[] {
        		MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST
        };

        ContentResolver resv = ctx.getContentResolver();
        return resv.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, whereArgs, null);
    }
    
    /**
     * Counts artists by projecting only _ID and reading getCount. A null context is logged and
     * gives 0. The whole filter is turned into one key and matched inside ARTIST_KEY, the same way
     * the two-argument getAlbums matches albums.
     */
    public static int getArtistsCount(Context ctx, String filter) {
        Cursor cursor = null;
        int res = 0;
        
        if (ctx == null) {
            Log.e("MediaCursorFetcher", "context is null");
        } else {
        	String where = MediaStore.Audio.Artists.ARTIST + " != ''";
        	String[] where_array = null;
            if (filter != null) {
                where = where + " AND " + MediaStore.Audio.Artists.ARTIST_KEY + " LIKE ?";
                where_array = new String[] { '%' + MediaStore.Audio.keyFor(filter) + '%' };
            }
            
            String[] prjs = new String[] { MediaStore.Audio.Artists._ID };
            ContentResolver resv = ctx.getContentResolver();
            String where_clause = appendHiddenWhere(where, MediaStore.Audio.Artists.ARTIST, HIDDEN_SONG_ARTISTS);
            cursor = resv.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, prjs, where_clause,
                    where_array, null);

            if (cursor != null) {
            	res = cursor.getCount();
            	cursor.close();
            }
        }
        return res;
    }

    /**
     * Counts albums either for one artist or across the whole album table, depending on whether
     * artist_id is positive. The filter words are turned into keys and matched against
     * ARTIST_KEY||ALBUM_KEY, while the four-argument getAlbums matches raw names, so the two can
     * select different rows for the same filter. A null context gives 0.
     */
    public static int getAlbumsCount(Context ctx, int artist_id, String filter) {
        Cursor cursor = null;
        int res = 0;
        
        if (ctx == null) {
            Log.e("MediaCursorFetcher", "context is null");
        } else {
            StringBuilder where = new StringBuilder();
            where.append(MediaStore.Audio.Media.ALBUM).append(" != ''");
            
            String[] keywords = null;
            if (filter != null) {
                String[] search_words = filter.split(" ");
                keywords = new String[search_words.length];
                Collator c = Collator.getInstance();
                c.setStrength(Collator.PRIMARY);
                for (int i = 0; i < search_words.length; i++) {
                    keywords[i] = '%' + MediaStore.Audio.keyFor(search_words[i]) + '%';
                }
                
                for (int i = 0; i < search_words.length; i++) {
                	where.append(" AND ");                	
                   	where.append(MediaStore.Audio.Media.ARTIST_KEY);
                   	where.append("||");
                    where.append(MediaStore.Audio.Media.ALBUM_KEY).append(" LIKE ?");
                }
            } 
            
            String where_clause = appendHiddenWhere(where.toString(), MediaStore.Audio.Media.ALBUM, HIDDEN_SONG_ALBUMS);
            ContentResolver resv = ctx.getContentResolver();
            String[] prjs = new String[] { MediaStore.Audio.Media._ID };
            Uri uri;
            if (artist_id > 0) {
                uri = MediaStore.Audio.Artists.Albums.getContentUri("external", artist_id);
            } else {
                uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            }
            cursor = resv.query(uri, prjs, where_clause,
                keywords, null);
            
            if (cursor == null) {
            	res = 0;
            } else {
            	res = cursor.getCount();
            	cursor.close();
            }
        }
        return res;
    }

    /**
     * Counts with the same key-based filter as getSongIDs. A positive playlist_id counts members
     * of that playlist and skips the album, artist and IS_MUSIC tests. Otherwise the media table
     * is narrowed by the positive ids and limited to music. A null context is logged and gives 0.
     */
    public static int getSongsCount(Context ctx, int album_id, int artist_id,
            int playlist_id, String filter) {

        Cursor cursor = null;
        int res = 0;
        
        if (ctx == null) {
            Log.e("MediaCursorFetcher", "context is null");
        } else {
        
			StringBuilder where = new StringBuilder();
			where.append(MediaStore.Audio.Media.TITLE).append(" != ''");
	        
			String[] keywords = null;
			if (filter != null) {
				String[] search_words = filter.split(" ");
				keywords = new String[search_words.length];
				Collator c = Collator.getInstance();
				c.setStrength(Collator.PRIMARY);
				for (int i = 0; i < search_words.length; i++) {
					keywords[i] = '%' + MediaStore.Audio.keyFor(search_words[i]) + '%';
				}
	            
				for (int i = 0; i < search_words.length; i++) {
					where.append(" AND ");
					where.append(MediaStore.Audio.Media.ARTIST_KEY);
					where.append("||");
					where.append(MediaStore.Audio.Media.ALBUM_KEY);
		           	where.append("||");
					where.append(MediaStore.Audio.Media.TITLE_KEY).append(" LIKE ?");
				}
			} 
			
			// The playlist projection reads AUDIO_ID, because members rows carry the audio id
			// under that name. getCount does not depend on which column is chosen.
			String[] cols;
			if (playlist_id > 0) {
			    cols = new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID };
			} else {
			    cols = new String[] { MediaStore.Audio.Media._ID };
			    if (album_id > 0)
			        where.append(" AND " + MediaStore.Audio.Media.ALBUM_ID + "=" + album_id);
			    if (artist_id > 0)
			        where.append(" AND " + MediaStore.Audio.Media.ARTIST_ID + "=" + artist_id);
			    where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
			}
			
			ContentResolver resv = ctx.getContentResolver();
			Uri uri;
			if (playlist_id > 0) {
			    uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id);
			} else {
			    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}

			String where_clause = appendHiddenWhere(where.toString(), MediaStore.Audio.Media.TITLE, HIDDEN_SONG_TITLES);
			cursor = resv.query(uri, cols, where_clause, keywords, null);
            
            if (cursor == null) {
            	res = 0;
            } else {
            	res = cursor.getCount();
            	cursor.close();
            }
        }
        return res;
    }
   
    /**
     * Counts playlists whose names match every filter word, using the same clause as getPlaylists.
     * There is no context null check here, unlike the other counters.
     */
    public static int getPlaylistsCount(Context ctx, String filter) {

        Cursor cursor = null;
        int res = 0;
        
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Playlists.NAME).append(" != ''");
        
        String[] cols = new String[] {
        		MediaStore.Audio.Playlists._ID
        };
        
        String[] keywords = null;
        if (filter != null) {
            String[] search_words = filter.split(" ");
            keywords = new String[search_words.length];
            Collator c = Collator.getInstance();
            c.setStrength(Collator.PRIMARY);
            for (int i = 0; i < search_words.length; i++) {
                keywords[i] = '%' + search_words[i] + '%';
            }
            
            for (int i = 0; i < search_words.length; i++) {
            	where.append(" AND ");
                where.append(MediaStore.Audio.Playlists.NAME).append(" LIKE ?");
            }
        } 
        
        String whereclause = where.toString();
        ContentResolver resv = ctx.getContentResolver();

        cursor = resv.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols,
            whereclause, keywords, null);
        
        if (cursor == null) {
        	res = 0;
        } else {
        	res = cursor.getCount();
        	cursor.close();
        }
        return res;
    }
    
    /**
     * Returns the album's ALBUM_ART file path, or null when the album has no row, no art value or
     * the query fails. Failures while querying or closing are logged, not thrown.
     */
    public static String getAlbumArtFileName(Context ctx, int albumId) {
    	String result = null;
    	Cursor cursor = null;
    	
    	Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId);
        ContentResolver resolver = ctx.getContentResolver();    
        
		try {
	        cursor = resolver.query(
	        		uri,
	            new String [] {MediaStore.Audio.Albums.ALBUM_ART},
	            null, null, null
	            );
	        
	        // On a new cursor positioned before the first row, moveToNext moves to the first row,
	        // so this reads at most one row.
	        if (cursor != null && cursor.moveToNext ()) {
				result = cursor.getString(
						cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
			}
		}
		catch (Exception e) {
			Log.e("PelvaZo", "MediaCursorFetcher: Failed to read album art, id = " + albumId, e);
		}
		finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.e("PelvaZo", "MediaCursorFetcher: Failed to close cursor", e);
				}
			}
		}

        return result;
    }

    /**
     * For file URIs, it looks up the image by its path, for example "/pictures/a.jpg", first in
     * external storage and then in internal storage. Any other URI is queried directly with no
     * selection. The returned cursor may be null or empty, and the caller closes it.
     */
    public static Cursor getImage(Context ctx, Uri uri) {
    	Log.d("MediaCursorFetcher::getImage: uri=" + uri);
    	ContentResolver res = ctx.getContentResolver();
    	String[] cols = new String[] {
    		MediaStore.Images.Media.DATA,
    		MediaStore.Images.Media.ORIENTATION,
    		MediaStore.Images.Media.DESCRIPTION,
    	};
    	
    	Cursor c;
    	if (uri.getScheme().equals("file")) {
	    	String where = MediaStore.Images.Media.DATA + "=?";
	    	String[] whereArgs = new String[] { String.valueOf(uri.getPath()) };
	    	c = res.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	    			cols, where, whereArgs, null);
	    	
	    	// An empty external cursor is closed before the internal query replaces it.
	    	if (c == null || c.getCount() <= 0) {
	    		if (c != null)
	    			c.close();
	    		c = res.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
	        			cols, where, whereArgs, null);	
	    	}
    	}
    	else {
    		// Content URIs already identify the rows, so only the projection is passed.
    		c = res.query(uri, cols, null, null, null);
    	}
    	
    	return c;
    }
  
    /**
     * Holds the getSongCount cursor open between open and close. close can be called more than
     * once: it closes only a cursor that is still open and then drops the reference.
     */
    public static class KeepAliveBond {
        Cursor mCursor = null;
        
        public void open(Context context) {
            mCursor = MediaCursorFetcher.getSongCount(context);
        }
        
        public void close() {
            if (mCursor != null) {
                if (!mCursor.isClosed()) {
                    mCursor.close();
                }
                mCursor = null;
            }
        }
    }
    
    /**
     * True only when at least one non-hidden named artist exists and
     * AndroidUtils.hasStorage(false) returns true. Because of the && order, the count query runs
     * before the storage check.
     */
    public static boolean hasArtists(Context appContext) {
    	return 0 != getArtistsCount(appContext, null) 
    			&& AndroidUtils.hasStorage(false);
    }
    
    /**
     * True when the song count from MediaStoreUtils is non-zero and AndroidUtils.hasStorage(false)
     * returns true. The count is taken first.
     */
    public static boolean hasSongs(Context appContext) {
    	return 0 != MediaStoreUtils.getSongCount(appContext) 
    			&& AndroidUtils.hasStorage(false);
    }
    
    /**
     * Counts the recently added songs as a playlist, so this can be true with no saved playlists
     * if a song was added in the last 14 days. The recently-added query runs before the playlist
     * count on every call.
     */
    public static boolean hasPlaylists(Context appContext) {
    	// The recently-added cursor is closed after its count is read.
    	Cursor recent_added = getRecentlyAdded(appContext, null);
    	boolean hasOtherPlaylists = 0 != getPlaylistsCount(appContext, null) 
		|| (recent_added != null && recent_added.getCount() > 0);
        if (recent_added != null)
        	recent_added.close();
        return hasOtherPlaylists && AndroidUtils.hasStorage(false);
    }
}
