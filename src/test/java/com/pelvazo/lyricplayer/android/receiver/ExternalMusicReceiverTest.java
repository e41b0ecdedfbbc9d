/*
 * Delivers music-metadata broadcasts to the app and checks which service start each causes. Tracks
 * from other players start ExternalMusicService with a Song built from the broadcast, with both
 * the plain keys and the Amazon-prefixed keys. A broadcast whose source is the app's own package
 * starts no service.
 */
package com.pelvazo.lyricplayer.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.service.ExternalMusicService;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPDTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Other players' track broadcasts, taken in by the manifest's ExternalMusicReceiver. */
@RunWith(RobolectricTestRunner.class)
public class ExternalMusicReceiverTest {

    private static Intent started(Application app, Intent broadcast) throws Exception {
        // getNextStartedService returns null when the broadcast started no service, which the last
        // assertion relies on.
        PelvaZoMPDTest.deliver(app, broadcast);
        return Shadows.shadowOf(app).getNextStartedService();
    }

    @Test
    public void anotherPlayersTrackReachesTheLyricsServiceAndOwnBroadcastsDoNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent meta = new Intent("com.android.music.metachanged");
        meta.putExtra("artist", "Other Artist");
        meta.putExtra("track", "Other Song");
        Intent service = started(app, meta);
        assertEquals(ExternalMusicService.class.getName(), service.getComponent().getClassName());
        Song song = (Song) service.getSerializableExtra(ExternalMusicService.KEY_SONG);
        assertEquals("Other Artist", song.artist);
        assertEquals("Other Song", song.title);

        // a scrobbler's broadcast with the Amazon keys
        Intent scrobble = new Intent("com.amazon.mp3.metachanged");
        scrobble.putExtra("com.amazon.mp3.artist", "A");
        scrobble.putExtra("com.amazon.mp3.track", "T");
        assertEquals("T", ((Song) started(app, scrobble).getSerializableExtra(ExternalMusicService.KEY_SONG)).title);

        // The same intent, now marked as coming from this app, must be ignored.
        meta.putExtra("source", app.getPackageName());
        assertNull(started(app, meta));
    }
}
