/*
 * Tests the lookup cache of AbsMediaStoreAPI with CountingStore, a subclass whose doGetTracks and
 * doGetTrack count their calls. The public getTracks and getTrack are expected to call the store
 * once and answer repeats from the cache database, so each test compares the counters with the
 * number of lookups. Empty or null answers must not be cached and must reach the store every time.
 * Each test gives its store its own name.
 */
package com.pelvazo.common.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A music store's lookups go to the store once and are then answered by the MusicStoreCache database. */
@RunWith(RobolectricTestRunner.class)
public class AbsMediaStoreAPITest {

    /** A store whose answers are counted. */
    private static final class CountingStore extends AbsMediaStoreAPI {
        final String name;
        /**
         * Counts doGetTracks calls; a cached answer leaves it unchanged.
         */
        int trackQueries;
        int idQueries;
        /**
         * Returned as is by doGetTracks; one test replaces it with an empty list.
         */
        List<SongInfo> tracks = new ArrayList<SongInfo>();

        CountingStore(String name) {
            this.name = name;
        }

        @Override protected String getMediaStoreName() { return name; }
        @Override protected Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override protected List<SongInfo> doGetTracks(String artist, String album, String title) {
            trackQueries++;
            return tracks;
        }
        @Override protected List<AlbumInfo> doGetAlbums(String artist, String album) { return null; }
        /**
         * Always null, which is how an unknown id is tested.
         */
        @Override protected SongInfo doGetTrack(String id) {
            idQueries++;
            return null;
        }
        @Override protected AlbumInfo doGetAlbum(String id) { return null; }
    }

    private static SongInfo song(String title) {
        SongInfo s = new SongInfo();
        s.artist = "Artist";
        s.album = "Album";
        s.title = title;
        // Gives each song an id so the test can check that the cached copy keeps it.
        s.song_id = "id-" + title;
        return s;
    }

    @Test
    public void secondLookupIsAnsweredFromTheCache() throws Exception {
        CountingStore store = new CountingStore("storeHit");
        store.tracks.add(song("One"));

        assertEquals("One", store.getTracks("Artist", "Album", "One").get(0).title);
        // The repeat lookup leaves trackQueries at 1 and still returns the same title and song_id.
        List<SongInfo> again = store.getTracks("Artist", "Album", "One");
        assertEquals(1, store.trackQueries);
        assertEquals("One", again.get(0).title);
        assertEquals("id-One", again.get(0).song_id);

        // Another title is a miss.
        store.getTracks("Artist", "Album", "Two");
        // A different title is a new key, so the store is asked again.
        assertEquals(2, store.trackQueries);
    }

    @Test
    public void anAlbumLookedUpWithoutItsArtistIsCachedToo() throws Exception {
        CountingStore store = new CountingStore("storeAlbumOnly");
        store.tracks.add(song("One"));

        // Artist and title are null; the second identical lookup must still come from the cache.
        store.getTracks(null, "Album", null);
        assertEquals("One", store.getTracks(null, "Album", null).get(0).title);
        assertEquals(1, store.trackQueries);
    }

    @Test
    public void emptyAndUnknownAnswersAreNotCached() throws Exception {
        CountingStore store = new CountingStore("storeMiss");
        store.tracks = Collections.emptyList();
        store.getTracks("A", "B", "C");
        store.getTracks("A", "B", "C");
        // An empty list is not cached, so both lookups reach the store.
        assertEquals(2, store.trackQueries);

        assertNull(store.getTrack("nope"));
        assertNull(store.getTrack("nope"));
        // A null answer is not cached either, so both lookups reach the store.
        assertEquals(2, store.idQueries);
    }
}
