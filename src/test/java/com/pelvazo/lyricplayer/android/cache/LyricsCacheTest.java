/*
 * Two tests of the lyrics cache inside a running app. The first asks the activity's lyric cache
 * for a song's lyrics, waits for the handler to receive them, then opens the database directly to
 * check that three lines were stored. The second seeds the database with two lyrics and marks one
 * as last used 22 days ago. It then starts the app, moves the main looper's clock on one minute,
 * and checks that only the old lyric is gone.
 */
package com.pelvazo.lyricplayer.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.library.RunningApp;
import com.pelvazo.lyricplayer.android.cache.db.LyricCacheDB;
import com.pelvazo.lyricplayer.android.cache.lyric.LyricKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The running app's lyrics cache: lyrics fetched from the service once, then kept in its database,
 * which the app cleans of lyrics unused for three weeks a minute after it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsCacheTest {

    @Test
    public void lyricsComeFromTheServiceAndAreKeptInTheDatabase() throws Exception {
        try (RunningApp running = new RunningApp()) {
            Application app = running.app;
            MainTabbedActivity activity = running.activity;

            Song song = new Song();
            song.artist = "The Loopbacks";
            song.title = "Home Address";
            song.album = "Localhost";
            // Stays null until onCacheDataReady runs; that also ends the poll below.
            final Lyric[] got = {null};
            activity.getDataCache().getLyricCache().getLyrics(song, "en", new CacheDataHandler<Lyric>() {
                public void onStartLoad() {}
                public void onStopLoad() {}
                public void onCacheDataReady(Lyric data) { got[0] = data; }
                public void onCacheDataError(NetworkDataError error, int errorCode) {}
            });
            // Up to 60 polls of 50 ms, about three seconds, idling the main looper each time so
            // the handler's callbacks can run.
            for (int i = 0; i < 60 && got[0] == null; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("There's no place like home", got[0].getLines().get(0).getLyricString());
            // A further 300 ms and an idle give the database write time to finish before the
            // stored copy is read.
            Thread.sleep(300);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Lyric stored = new LyricCacheDB(app).getLyric(new LyricKey(song.getContextSong(), "en"));
            // Only the first line's text was checked above; the stored count of three shows the
            // whole answer was kept.
            assertEquals(3, stored.getLines().size());
        }
    }

    @Test
    public void theCleanAMinuteAfterTheStartDropsLyricsUnusedForThreeWeeks() throws Exception {
        LyricCacheDB db = new LyricCacheDB(RuntimeEnvironment.getApplication());
        LyricKey old = new LyricKey(new ContextSong("Null Set", "Void", "Empty Rooms"), "en");
        LyricKey recent = new LyricKey(new ContextSong("The Loopbacks", "Localhost", "Home Address"), "en");
        ArrayList<LyricLine> lines = new ArrayList<LyricLine>();
        lines.add(new LyricLine(0, 0, "Empty rooms and empty halls"));
        db.storeLyrics(old, new Lyric(1, 0, 0, lines));
        db.storeLyrics(recent, new Lyric(2, 0, 0, lines));
        SQLiteDatabase sql = db.getWriteDB();
        // Sets last_used to 22 days before now, in Unix seconds, for Empty Rooms only; 22 days is
        // past the three-week limit of 21 days, and Home Address keeps the time it was stored
        // with.
        sql.execSQL("UPDATE lyrics SET last_used = strftime('%s', 'now', '-22 day') WHERE title = ?", new Object[] {"Empty Rooms"});
        // This handle is closed before the app opens the same database.
        sql.close();

        try (RunningApp running = new RunningApp()) {
            // Moving the clock on a full minute lets the clean that the app schedules for a minute
            // after it starts come due.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            RunningApp.settle();
            assertNull(db.getLyric(old));
            // The recent lyric survives with version 2, so the clean removed only the entry past
            // the limit.
            assertEquals(2, db.getLyric(recent).getVersion());
        }
    }
}
