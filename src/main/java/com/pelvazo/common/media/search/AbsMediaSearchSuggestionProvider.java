/*
 * Serves Android search suggestions for media. The UriMatcher built in onCreate routes
 * suggestion-query URIs under the subclass's authority to getSuggestions. That method runs a local
 * phrase search and turns each found item into one MatrixCursor row. Album art for all results is
 * looked up in one batch through getAlbumArtsFor and used as the row icon when a readable file
 * exists; otherwise the subclass's getIcon supplies it. Subclasses also supply both text lines and
 * the authority. Insert, update and delete always throw, and shortcut-refresh URIs are matched but
 * answered with a null cursor.
 */
package com.pelvazo.common.media.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.search.MediaSearchItems.AbsItem;
import com.pelvazo.common.media.search.MediaSearchItems.Album;
import com.pelvazo.common.media.search.MediaSearchItems.Artist;
import com.pelvazo.common.media.search.MediaSearchItems.Playlist;
import com.pelvazo.common.media.search.MediaSearchItems.Song;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

///////////////////////////////////////////////////////////////////////////////////////
// AbsMediaSearchSuggestionProvider
public abstract class AbsMediaSearchSuggestionProvider extends ContentProvider
{
	//Members
	
	private static final int SEARCH_SUGGEST = 0;
 	private static final int SHORTCUT_REFRESH = 1;
	
	// Columns of the suggestion cursor
	private static final String[] COLUMNS = {
			     "_id", // must include this column
			     "suggest_icon_1",
			     "suggest_text_1", // main text to display in suggestion list item
			     "suggest_text_2", // text to display line 2 in suggestion list item
			     "suggest_intent_query", // query to use when creating intent
			     "suggest_shortcut_id", // shortcut id for this suggestion
			     "suggest_intent_data", // data URI identifying the item type
				 "suggest_intent_data_id"
			 };
	
	/**
	 * Stays null until onCreate runs; query and getType call match on it directly, so they depend
	 * on onCreate having run first.
	 */
	private UriMatcher mUriMatcher = null;
	
	//Methods
	
	@Override
	public boolean onCreate() 
	{
		Log.d("MediaSearchSuggestionProvider:onCreate");
		mUriMatcher = buildUriMatcher();
		
		return true;
	}

	private UriMatcher buildUriMatcher() 
	{
		// getAuthority is called here from onCreate, so a subclass must be able to return its
		// authority at that point.
		UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
		
		// suggestion queries
		matcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		matcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
		matcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_QUERY + "?*/*", SEARCH_SUGGEST);
		matcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_QUERY + "?*", SEARCH_SUGGEST);

		// shortcut refresh
		matcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
		matcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);

		return matcher;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Log.d("PelvaZo", "MediaSearchSuggestionProvider:query:" + uri);
		
		// Only the first selection argument is used as the search text; the URI's path segments
		// are never read.
		String searchString = selectionArgs [0];
		
		Cursor cursor = null;
		
		switch (mUriMatcher.match(uri))
		{
			case SEARCH_SUGGEST:
				cursor = getSuggestions(getContext(), searchString);
				break;
			// Matched so the URI is not rejected, but the cursor stays null and nothing is
			// returned for it.
			case SHORTCUT_REFRESH:
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
		
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		Log.d("MediaSearchSuggestionProvider:delete");
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri)
	{
		Log.d("MediaSearchSuggestionProvider:getType");
		
		String mimeType = null;
		
		switch (mUriMatcher.match(uri))
		{
			case SEARCH_SUGGEST:
				mimeType = SearchManager.SUGGEST_MIME_TYPE;
				break;
			case SHORTCUT_REFRESH:
				mimeType = SearchManager.SHORTCUT_MIME_TYPE;
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
		
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Log.d("MediaSearchSuggestionProvider:insert");
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		Log.d("MediaSearchSuggestionProvider:update");
		throw new UnsupportedOperationException();
	}
	
	// Returns a file URI string for the given absolute file path. 
	private static String path2URI(final String path) 
	{
		String uri = null;

		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			// A URI is built only for an existing regular file of at least one byte. A null or
			// empty path, a missing file, a directory or a zero-length file all leave the result
			// null, so the caller falls back to the item's icon.
			if (file.exists() && file.isFile() && file.length() >= 1) {
				try {
					uri = new URI("file", "", path, "").toString();
				} catch (final URISyntaxException e) {
					Log.e("Could not build album ar URI", e);
				}
			}
		}

		return uri;
	}
		
	/**
	 * Returns null when the search text is null or shorter than three characters: "ab" gives null,
	 * while "abc" runs the search.
	 */
	private Cursor getSuggestions(Context cx, String searchString) 
	{		
		Cursor cursor = null;
		
		// min 3 chars in search string..
		if (searchString != null && searchString.length() > 2) 
		{
			MatrixCursor res = new MatrixCursor(COLUMNS);

			ArrayList<AbsItem> items = new ArrayList<AbsItem>();
			
			try 
			{
				MediaSerchEngine.searchLocalByPhrase(getContext(), searchString, items);
			} 
			catch (InterruptedException e) 
			{
			}
			
			// Art is fetched once for all results before the loop, so each row only needs a map
			// lookup.
			HashMap<Integer, String> albumArts = getAlbumArtsFor(cx, items);
			for (int index = 0; index < items.size(); ++index) 
			{
				final AbsItem item = items.get(index);

				String albumArt = null;
				// Items of any other type keep "other" as their data type and get no album art.
				String type = "other";
				if (item instanceof Artist) 
				{
					type = "artist";
				} 
				else if (item instanceof Album) 
				{
					type = "album";
					// Albums look up art by their own id, while songs use their album id, so both
					// share the same map keys.
					albumArt = albumArts.get(((Album) item).getId());
				} 
				else if (item instanceof Playlist) 
				{
					type = "playlist";
				} 
				else if (item instanceof Song) 
				{
					type = "song";
					albumArt = albumArts.get(((Song) item).getAlbumId());
				}

				// Values follow the order of COLUMNS. _id is the 1-based position, so the third
				// item gets 3. The item's type goes into the data URI and its id into the data-id
				// column.
				res.addRow (new Object [] { 
								/*_id*/				index + 1, 
								/*suggest_icon_1*/	 TextUtils.isEmpty(albumArt) ? getIcon (item) : albumArt, 
								/*suggest_text_1*/	 getFirstRow (item), 
								/*suggest_text_2*/	 getSecondRow (item), 
								/*suggest_intent_query*/	searchString, 
								/*suggest_shortcut_id*/		"_-1", 
								/*suggest_intent_data*/		"content://pelvazo/" + type, 
								/*suggest_intent_data_id*/	item.getId() 
				});
			}
			
			cursor = res;
		}
		
		return cursor;
	}
	
	// Returns a map of < album id / album art file URI > for the albums of the given items
	private HashMap<Integer, String> getAlbumArtsFor(Context cx, ArrayList<AbsItem> items) 
	{
		// Keys are album ids, and the HashMap removes duplicates. Two songs from album 7 plus
		// album 7 itself give a single key, 7, so that album is queried once.
		final HashMap<Integer, String> retMap = new HashMap<Integer, String>();

		for (AbsItem item : items) 
		{
			if (item instanceof Album) 
			{
				retMap.put(((Album) item).getId(), null);
			} 
			else if (item instanceof Song) 
			{
				retMap.put(((Song) item).getAlbumId(), null);
			}
		}

		// Sized to the number of distinct album ids, so the array holds no gaps or repeats.
		final int[] albumIds = new int[retMap.size()];
		int index = 0;
		for (int id : retMap.keySet()) 
		{
			albumIds[index++] = id;
		}

		final Cursor cursor = MediaCursorFetcher.getAlbumArts(cx, albumIds);
		// When no cursor comes back, every key keeps a null value and all rows fall back to
		// getIcon.
		if (cursor != null) 
		{
			try 
			{
				final int albumIdColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
				final int albumArtColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);
				if (cursor.moveToFirst()) 
				{
					do 
					{
						final int id = cursor.getInt(albumIdColumnIndex);
						final String art = cursor.getString(albumArtColumnIndex);
						// Ids absent from the cursor keep null. A path that is not a usable file
						// also stores null through path2URI.
						retMap.put(id, path2URI(art));
					} while (cursor.moveToNext());
				}
			} 
			finally 
			{
				// Closed in finally, so the cursor is released even if a column lookup throws.
				cursor.close();
			}
		}

		return retMap;
	}
	
	/**
	 * Used as the row icon only when no album-art URI was found for the item.
	 */
	protected abstract int getIcon (AbsItem item);
	protected abstract String getFirstRow (AbsItem item);
	protected abstract String getSecondRow (AbsItem item);
	protected abstract String getAuthority ();
}
