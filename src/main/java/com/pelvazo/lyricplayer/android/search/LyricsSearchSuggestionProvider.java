/*
 * Content provider for the lyrics search box that answers suggestion and shortcut-refresh URIs
 * with a null cursor. onCreate builds a UriMatcher on an authority read from a string resource.
 * query and getType route URIs through it and throw IllegalArgumentException for any URI it does
 * not match. Insert, update and delete throw UnsupportedOperationException.
 */
package com.pelvazo.lyricplayer.android.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.library.R;

/**
 * For searching for lyrics, which can in theory be a really long phrase, there are no
 * suggestions we can provide.
 *
 * This provider returns nothing as a suggestion.
 */

public class LyricsSearchSuggestionProvider extends ContentProvider {

    /**
     * Match codes returned by mUriMatcher; any other URI gives UriMatcher.NO_MATCH.
     */
    private static final int SEARCH_SUGGEST  = 0;
    private static final int SHORTCUT_REFRESH= 1;

    /**
     * Built in onCreate; query and getType both depend on it being set first.
     */
    private UriMatcher mUriMatcher = null;

    @Override
    public boolean onCreate() {
        mUriMatcher = buildUriMatcher();
        return true;
    }

    /**
     * Suggestion URIs match bare, with one trailing segment, or in the two "?*" forms.
     * Shortcut-refresh URIs match bare or with one trailing segment.
     */
    private UriMatcher buildUriMatcher() {
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // to get suggestions...
        uriMatcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        uriMatcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        uriMatcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_QUERY + "?*/*", SEARCH_SUGGEST);
        uriMatcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_QUERY + "?*", SEARCH_SUGGEST);

        // shortcut refresh queries
        uriMatcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        uriMatcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
        return uriMatcher;
    }

    /**
     * Only URIs with exactly this authority can match, so every other URI is rejected by query and
     * getType.
     */
    protected String getAuthority() {
        return this.getContext().getString(R.string.lyrics_search_suggestion_provider_authority);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
    	Cursor c = null;
        Log.d("PelvaZo", "LyricsSearchSuggestionProvider:query: " + uri);

        // selectionArgs must hold at least one entry, because its first element is read before the
        // URI is matched, even for shortcut refreshes.
        String query = selectionArgs[0];

        /* Use the UriMatcher to see what kind of query we got */
        switch (mUriMatcher.match(uri)) {
            // A shortcut refresh returns a null cursor.
            case SHORTCUT_REFRESH:
            	break;
            case SEARCH_SUGGEST:
                c = getSuggestions(query);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
    	String type;
        // Maps each match code to the platform's suggestion or shortcut MIME type.
        switch (mUriMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                type = SearchManager.SUGGEST_MIME_TYPE;
                break;
            case SHORTCUT_REFRESH:
                type = SearchManager.SHORTCUT_MIME_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * The query text is ignored and the result is null for any input.
     */
    private Cursor getSuggestions(String query) {
        // no suggestions are provided
        return null;
    }
}
