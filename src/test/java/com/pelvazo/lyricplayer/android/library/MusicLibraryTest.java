/*
 * Checks that the artist, album and songs cursor loaders read back what was added through
 * MediaStoreStandIn, with each query's rows flattened to one "|"-joined string for a single column
 * and compared in order.
 */
package com.pelvazo.lyricplayer.android.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The music library over the device's media store, as the library pages load it (their cursor loaders). */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    /**
     * Rewinds to before the first row, so every row is read even if the cursor was already moved.
     * The separator goes only between values, so an empty cursor gives "". The cursor is closed at
     * the end, so callers must not use it again. For example, rows "Null Set" and "The Loopbacks"
     * give "Null Set|The Loopbacks".
     */
    private static String rows(Cursor c, String column) {
        StringBuilder b = new StringBuilder();
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            b.append(b.length() > 0 ? "|" : "").append(c.getString(c.getColumnIndexOrThrow(column)));
        }
        c.close();
        return b.toString();
    }

    @Test
    public void libraryListsArtistsAlbumsAndSongsByAlbumAndFilter() {
        Context app = RuntimeEnvironment.getApplication();
        MediaStoreStandIn store = MediaStoreStandIn.install();
        int home = (int) store.addSong("Home Address", "The Loopbacks", "Localhost", "/m/1.mp3");
        store.addSong("Port Of Call", "The Loopbacks", "Localhost", "/m/2.mp3");
        store.addSong("Empty Rooms", "Null Set", "Void", "/m/3.mp3");

        // Each artist and album is expected once, in alphabetical order, even though two songs
        // share The Loopbacks and Localhost.
        assertEquals("Null Set|The Loopbacks", rows(new ArtistCursorLoader(app, null).loadInBackground(), "artist"));
        assertEquals("Localhost|Void", rows(new AlbumCursorLoader(app, -1, null).loadInBackground(), "album"));
        // addSong returns the song's id, and albumIdOf turns it into the id of its album, which
        // the songs loader then filters on.
        int albumId = (int) store.albumIdOf(home);
        assertEquals("Home Address|Port Of Call",
                rows(new SongsCursorLoader(app, -1, albumId, -1, null).loadInBackground(), "title"));
        // The lower-case filter "rooms" matches the title "Empty Rooms", so the match must ignore
        // case.
        assertEquals("Empty Rooms", rows(new SongsCursorLoader(app, -1, -1, -1, "rooms").loadInBackground(), "title"));
    }
}
