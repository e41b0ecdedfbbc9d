/*
 * Tests the player service over its bind interface and supplies helpers that the widget and radio
 * tests reuse. writeSong creates a minimal WAV file and registers its duration with Robolectric's
 * media player shadow. deliver routes a broadcast to the receivers the manifest declares, and idle
 * runs queued main-looper work. Each test binds by calling onBind on a created service, issues
 * commands, idles so posted work runs, then reads status through the same interface. One test
 * walks through play, pause, seek, skip and modes; the other checks the state broadcast and that
 * it is not sticky.
 */
package com.pelvazo.lyricplayer.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.PlayerRepeatMode;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Local playback through the player service, bound the way the app binds it. */
@RunWith(RobolectricTestRunner.class)
public class PelvaZoMPDTest {

    /** The service sets process-wide state (sort prefixes); drop it so later tests start as a fresh process. */
    @After
    public void dropProcessState() {
        MediaCursorFetcher.setSortPrefixes(null);
    }

    /** Writes a short silent WAV and tells the shadow player its length. */
    public static Song writeSong(Context ctx, String title, int durationMs) throws Exception {
        // The file is named after the title in the app's files folder, so two songs with the same
        // title share one file.
        File file = new File(ctx.getFilesDir(), title + ".wav");
        // A 44-byte header with only the chunk tags filled in and every size field left zero,
        // followed by 8000 zero bytes of data.
        byte[] header = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
        System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
        System.arraycopy("data".getBytes(), 0, header, 36, 4);
        FileOutputStream out = new FileOutputStream(file);
        out.write(header);
        out.write(new byte[8000]);
        out.close();
        // Registers durationMs as the length the shadow reports for this path, with no preparation
        // delay, so seeking and position use that length rather than the file's contents.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // Only path, title, artist and album are set; the other Song fields keep their defaults.
        Song song = new Song();
        song.path = file.getPath();
        song.title = title;
        song.artist = "Test Artist";
        song.album = "Test Album";
        return song;
    }

    /** Hands a broadcast to the receivers that the manifest declares for it, as the system does. */
    public static void deliver(Context ctx, Intent intent) throws Exception {
        // Asks the package manager which receivers match the intent, creates each one by
        // reflection with its no-argument constructor, and calls onReceive on the calling thread;
        // the idle afterwards runs whatever those receivers posted.
        for (ResolveInfo r : ctx.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(ctx, intent);
        }
        idle();
    }

    /**
     * Runs the tasks that are already due on the main looper without advancing its clock; delayed
     * posts need idleFor instead.
     */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsPausesSkipsSeeksAndKeepsModes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Song[] songs = { writeSong(app, "first", 200000), writeSong(app, "second", 180000) };
        Intent bind = new Intent(app, PelvaZoMPD.class);
        // An in-process binder makes asInterface return the local object, so each call runs
        // synchronously on the test thread.
        IPelvaZoMPD mpd = IPelvaZoMPD.Stub.asInterface(
                Robolectric.buildService(PelvaZoMPD.class, bind).create().get().onBind(bind));

        mpd.startPlayingSongs(songs, 0);
        idle();
        MPDStatus status = mpd.getMPDStatus();
        assertEquals(MPDStatus.STATUS.PLAYING, status.status);
        assertEquals("first", status.title);

        mpd.togglePause();
        idle();
        assertEquals(MPDStatus.STATUS.PAUSED, mpd.getMPDStatus().status);
        mpd.togglePause();
        idle();
        assertEquals(MPDStatus.STATUS.PLAYING, mpd.getMPDStatus().status);

        // 90000 ms lies inside the first song's 200000 ms length, so the position reads back
        // exactly.
        mpd.seek(90000);
        idle();
        assertEquals(90000, mpd.getCurrentPosition());

        // From index 0, forward reaches 'second' and back returns to 'first'.
        mpd.skipForward();
        idle();
        assertEquals("second", mpd.getMPDStatus().title);
        mpd.skipBack();
        idle();
        assertEquals("first", mpd.getMPDStatus().title);

        // The mode setters are read back without idling, so they take effect at once.
        mpd.setRepeatMode(PlayerRepeatMode.ONE_MEDIA);
        mpd.setShuffle(true);
        assertEquals(PlayerRepeatMode.ONE_MEDIA, mpd.getRepeatMode());
        assertTrue(mpd.getShuffle());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the play notification id; any non-null value passes.
        Notification shown = Shadows.shadowOf(nm).getNotification(NotificationUtilities.PLAY_NOTIFY_ID);
        assertTrue(shown != null);
    }

    @Test
    public void thePlayerStateIsSentAndNotKeptForAnyAppToReadLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Song[] songs = { writeSong(app, "first", 200000) };
        Intent bind = new Intent(app, PelvaZoMPD.class);
        IPelvaZoMPD mpd = IPelvaZoMPD.Stub.asInterface(
                Robolectric.buildService(PelvaZoMPD.class, bind).create().get().onBind(bind));

        mpd.startPlayingSongs(songs, 0);
        // Two seconds of looper time let delayed state broadcasts go out.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String state = app.getPackageName() + ".event.STATE";
        boolean sent = false;
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            // A broadcast counts only if it has the package's STATE action and its file-path extra
            // equals the song's path.
            sent |= state.equals(i.getAction()) && songs[0].path.equals(i.getStringExtra("android.intent.extra.filePath"));
        }
        assertTrue(sent);
        // the state, with the user's id and the song's file, is kept for no app that asks later
        assertNull(app.registerReceiver(null, new IntentFilter(state)));
    }
}
