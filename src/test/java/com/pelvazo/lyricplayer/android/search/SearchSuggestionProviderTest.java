/*
 * Queries the app's two suggestion providers through the content resolver, using the URI layout of
 * the search framework: the authority, then the suggest-query path segment, then the phrase. The
 * media provider is seeded with two songs and a playlist, and each of its rows is checked for its
 * text and intent data. Short phrases and the lyrics provider get a null cursor, and an unknown
 * path must throw IllegalArgumentException.
 */
package com.pelvazo.lyricplayer.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search box's suggestions, asked of the providers the manifest declares, as the system asks them. */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionProviderTest {

    private Cursor suggest(int authority, String phrase) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://" + app.getString(authority) + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + phrase);
        return app.getContentResolver().query(uri, null, " ?", new String[] {phrase}, null);
    }

    @Test
    public void mediaSuggestionsListMatchingArtistsAlbumsSongsAndPlaylists() {
        MediaStoreStandIn store = MediaStoreStandIn.install();
        store.addSong("Lovesick", "The Lovers", "Heartland", "/sdcard/Music/lovesick.mp3");
        store.addSong("Rain", "Clouds", "Weather", "/sdcard/Music/rain.mp3");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues playlist = new android.content.ContentValues();
        playlist.put("name", "Love mix");
        // The playlist is inserted through the resolver at the external playlists URI; its name
        // 'Love mix' contains the phrase.
        resolver.insert(android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist);

        Cursor c = suggest(R.string.media_search_suggestion_provider_authority, "love");
        StringBuilder rows = new StringBuilder();
        // Each row is flattened to TEXT_1|INTENT_DATA; the expected rows come in the order artist,
        // album, song, playlist, and 'Rain' by Clouds gives no row.
        while (c.moveToNext()) {
            rows.append(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1))).append('|')
                .append(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA))).append(';');
        }
        assertEquals("The Lovers|content://pelvazo/artist;Heartland|content://pelvazo/album;"
                + "Lovesick|content://pelvazo/song;"
                + "Love mix|content://pelvazo/playlist;", rows.toString());
        // Position 2 is the song row, whose second line joins artist and album with ' - '.
        c.moveToPosition(2);
        assertEquals("The Lovers - Heartland",
                c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
    }

    @Test
    public void shortPhrasesAndLyricsGetNoSuggestionsAndUnknownPathsAreRefused() {
        MediaStoreStandIn.install().addSong("Lovesick", "The Lovers", "Heartland", "/x.mp3");
        // 'lo' has two characters and gets a null cursor, while the four-character 'love' in the
        // other test gets rows.
        assertNull(suggest(R.string.media_search_suggestion_provider_authority, "lo"));
        assertNull(suggest(R.string.lyrics_search_suggestion_provider_authority, "love me tender"));
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            // The path here is '/other', not the suggest-query path, so the query must throw;
            // reaching fail means it returned instead.
            app.getContentResolver().query(Uri.parse("content://"
                    + app.getString(R.string.lyrics_search_suggestion_provider_authority) + "/other"),
                    null, null, new String[] {"x"}, null);
            fail("an unknown path is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
