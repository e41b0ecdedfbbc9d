/*
 * Sends media-key and FlyScreen broadcasts to the app and checks their effect on a PelvaZoMPD
 * service that is built through Robolectric and reached through its binder interface. Each test
 * writes short songs with PelvaZoMPDTest, starts playing, lets the main looper run for 500 ms,
 * then delivers broadcasts and reads getMPDStatus. A press is sent as a key down and a key up, and
 * a held key as repeated downs. FlyScreen intents that start PelvaZoMPD are forwarded to the built
 * service by hand. dropConfiguration resets process-wide state after each test.
 */
package com.pelvazo.lyricplayer.android.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPDTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Headset and media keys, sent as the MEDIA_BUTTON broadcast that the manifest's receiver takes. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetButtonReceiverTest {

    /** The configuration and the sort prefixes are process-wide; drop them so later tests start as a fresh process. */
    @After
    public void dropConfiguration() throws Exception {
        // Reflection sets the private static sInstance to null, so the next test builds the
        // configuration anew.
        java.lang.reflect.Field instance = Class.forName("com.pelvazo.lyricplayer.android.common.AppConfigSettings")
                .getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        com.pelvazo.common.media.MediaCursorFetcher.setSortPrefixes(null);
    }

    private static void press(Application app, int keyCode) throws Exception {
        // A press is a key down followed by a key up, each sent as its own MEDIA_BUTTON broadcast.
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
            button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
            PelvaZoMPDTest.deliver(app, button);
        }
    }

    @Test
    public void mediaKeysDriveThePlayingService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Song[] songs = { PelvaZoMPDTest.writeSong(app, "one", 200000), PelvaZoMPDTest.writeSong(app, "two", 200000) };
        Intent bind = new Intent(app, PelvaZoMPD.class);
        // The service is created but not started; the binder from onBind is wrapped in the AIDL
        // interface, so calls run in the same process.
        IPelvaZoMPD mpd = IPelvaZoMPD.Stub.asInterface(
                Robolectric.buildService(PelvaZoMPD.class, bind).create().get().onBind(bind));
        mpd.startPlayingSongs(songs, 0);
        // Runs main-looper work due within 500 ms of fake time, so the first song is playing
        // before any key arrives.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        press(app, KeyEvent.KEYCODE_MEDIA_NEXT);
        // Next from "one" must land on "two", and play/pause then pauses it.
        assertEquals("two", mpd.getMPDStatus().title);
        press(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(com.pelvazo.common.media.MPDStatus.STATUS.PAUSED, mpd.getMPDStatus().status);
    }

    @Test
    public void holdingNextMovesOneSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Song[] songs = { PelvaZoMPDTest.writeSong(app, "one", 200000), PelvaZoMPDTest.writeSong(app, "two", 200000),
                PelvaZoMPDTest.writeSong(app, "three", 200000) };
        Intent bind = new Intent(app, PelvaZoMPD.class);
        IPelvaZoMPD mpd = IPelvaZoMPD.Stub.asInterface(
                Robolectric.buildService(PelvaZoMPD.class, bind).create().get().onBind(bind));
        mpd.startPlayingSongs(songs, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // a held key sends repeated key downs, then one key up
        for (int repeat = 0; repeat < 3; repeat++) {
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
            // Downs with repeat counts 0, 1 and 2 and one up after them must skip only once, from
            // "one" to "two".
            button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, repeat));
            PelvaZoMPDTest.deliver(app, button);
        }
        Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON);
        up.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        PelvaZoMPDTest.deliver(app, up);
        assertEquals("two", mpd.getMPDStatus().title);
    }

    /** A FlyScreen broadcast, resolved against the manifest; each player start it causes reaches the player. */
    private static void fly(Application app, PelvaZoMPD service, Intent broadcast) throws Exception {
        PelvaZoMPDTest.deliver(app, broadcast);
        // Drains every service start the broadcast caused; Robolectric only records these starts,
        // so starts of PelvaZoMPD are passed to the already built service with flags 0 and start
        // id 1, and the others are dropped.
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (PelvaZoMPD.class.getName().equals(started.getComponent().getClassName())) {
                service.onStartCommand(started, 0, 1);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void flyScreenGetsTheStatusAndOneNextMovesOneSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo flyScreen = new PackageInfo();
        flyScreen.packageName = "com.flydroid.FlyScreen";
        flyScreen.versionCode = 18;
        // Installs a package named com.flydroid.FlyScreen, so the package-added broadcast below
        // names a package the package manager knows.
        Shadows.shadowOf(app.getPackageManager()).installPackage(flyScreen);
        Song[] songs = { PelvaZoMPDTest.writeSong(app, "one", 200000), PelvaZoMPDTest.writeSong(app, "two", 200000),
                PelvaZoMPDTest.writeSong(app, "three", 200000) };
        Intent bind = new Intent(app, PelvaZoMPD.class);
        PelvaZoMPD service = Robolectric.buildService(PelvaZoMPD.class, bind).create().get();
        IPelvaZoMPD mpd = IPelvaZoMPD.Stub.asInterface(service.onBind(bind));
        // Playing starts at index 1, "two".
        mpd.startPlayingSongs(songs, 1);
        fly(app, service, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.flydroid.FlyScreen")));

        // Clearing first keeps only the broadcasts sent after STATUS_Q, and the loop keeps the
        // last STATUS_U among them.
        Shadows.shadowOf(app).clearBroadcastIntents();
        fly(app, service, new Intent("com.pelvazo.lyricplayer.android.event.STATUS_Q"));
        Intent status = null;
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.pelvazo.lyricplayer.android.event.STATUS_U".equals(sent.getAction())) {
                status = sent;
            }
        }
        assertEquals("two", status.getStringExtra("com.pelvazo.lyricplayer.android.key.TITLE"));
        // The PLAYING extra must be 1; the default of -1 would show that the extra was absent.
        assertEquals(1, status.getIntExtra("com.pelvazo.lyricplayer.android.key.PLAYING", -1));

        fly(app, service, new Intent("com.pelvazo.lyricplayer.android.event.NEXT"));
        // One NEXT moves from "two" to "three", and playback continues.
        assertEquals("three", mpd.getMPDStatus().title);
        assertEquals(com.pelvazo.common.media.MPDStatus.STATUS.PLAYING, mpd.getMPDStatus().status);
    }
}
