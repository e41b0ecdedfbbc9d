/*
 * Writes one lyric to the lyrics database under a song and language key, reads it back with a
 * newly built but equal key, and checks that another language misses and that emptying the cache
 * removes the entry.
 */
package com.pelvazo.lyricplayer.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.lyricplayer.android.cache.db.LyricCacheDB;
import com.pelvazo.lyricplayer.android.cache.lyric.LyricKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The lyrics database cache: lyrics kept per song and language, read back, and cleared. */
@RunWith(RobolectricTestRunner.class)
public class LyricCacheDBTest {

    @Test
    public void storedLyricsAreReadBackPerLanguageUntilTheCacheIsEmptied() {
        LyricCacheDB db = new LyricCacheDB(RuntimeEnvironment.getApplication());
        ContextSong song = new ContextSong("The Loopbacks", "Localhost", "Home Address");
        ArrayList<LyricLine> lines = new ArrayList<LyricLine>();
        lines.add(new LyricLine(0, 0, "There's no place like home"));
        lines.add(new LyricLine(1, 4000, "one two seven, zero zero one"));
        // The first constructor argument comes back as the version, 3, and the second line's 4000
        // comes back as its position.
        db.storeLyrics(new LyricKey(song, "en"), new Lyric(3, 7, 0, lines));

        // A new ContextSong with the same three fields finds the entry, so lookup goes by field
        // values and not by object identity.
        Lyric cached = db.getLyric(new LyricKey(new ContextSong("The Loopbacks", "Localhost", "Home Address"), "en"));
        assertEquals(3, cached.getVersion());
        assertEquals(2, cached.getLines().size());
        assertEquals(4000, cached.getLines().get(1).getPosition());
        assertEquals("one two seven, zero zero one", cached.getLines().get(1).getLyricString());
        // Same song, "de" instead of "en", returns null, so the language is part of the key.
        assertNull(db.getLyric(new LyricKey(song, "de")));

        db.emptyCache();
        assertNull(db.getLyric(new LyricKey(song, "en")));
    }
}
