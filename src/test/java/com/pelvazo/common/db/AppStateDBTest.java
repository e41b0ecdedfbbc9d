/*
 * Checks the saved player state in two ways. Through the service, a second PelvaZoMPD built in the
 * same test must come up with the queue and the pause left by the first. Directly, AppStateDB's
 * load calls are checked. The sort prefix setting is reset after each test because
 * MediaCursorFetcher holds it statically.
 */
package com.pelvazo.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPDTest;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's saved state: each change is frozen into the app state database and a new player process thaws it. */
@RunWith(RobolectricTestRunner.class)
public class AppStateDBTest {

    @After
    public void dropProcessState() {
        MediaCursorFetcher.setSortPrefixes(null);
    }

    /**
     * Each call builds, creates and binds a separate service instance and wraps the binder it
     * returns, so a second call stands for a new player process.
     */
    private static IPelvaZoMPD startPlayer(Application app) {
        Intent bind = new Intent(app, PelvaZoMPD.class);
        return IPelvaZoMPD.Stub.asInterface(Robolectric.buildService(PelvaZoMPD.class, bind).create().get().onBind(bind));
    }

    @Test
    public void aPausedQueueComesBackInTheNextPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Song[] songs = { PelvaZoMPDTest.writeSong(app, "first", 200000), PelvaZoMPDTest.writeSong(app, "second", 180000) };
        IPelvaZoMPD mpd = startPlayer(app);
        mpd.startPlayingSongs(songs, 1);
        // Idling runs the work the service posted, so the queue is playing before the pause is
        // sent.
        PelvaZoMPDTest.idle();
        mpd.togglePause();
        PelvaZoMPDTest.idle();

        MPDStatus restored = startPlayer(app).getMPDStatus();
        assertEquals("second", restored.title);
        assertEquals(MPDStatus.STATUS.PAUSED, restored.status);
    }

    @Test
    public void aStateIsReadOnceWhenDiscardedAndUnknownKeysGiveNothing() {
        AppStateDB db = new AppStateDB(RuntimeEnvironment.getApplication());
        ArrayList<String> queue = new ArrayList<String>();
        queue.add("a");
        db.saveState("queue", queue);
        // Trace: the false read returns [a] and keeps it, the one-argument read returns [a] and
        // drops it, so the next read of "queue" gets null.
        assertEquals(queue, db.loadState("queue", false));
        assertEquals(queue, db.loadState("queue"));
        assertNull(db.loadState("queue"));
        assertNull(db.loadState("other"));
    }
}
