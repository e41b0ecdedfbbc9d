package com.pelvazo.lyricplayer.android.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPDTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Headset and media keys, sent as the MEDIA_BUTTON broadcast that the manifest's receiver takes. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetButtonReceiverTest {

    private static void press(Application app, int keyCode) throws Exception {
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
        IPelvaZoMPD mpd = IPelvaZoMPD.Stub.asInterface(
                Robolectric.buildService(PelvaZoMPD.class, bind).create().get().onBind(bind));
        mpd.startPlayingSongs(songs, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        press(app, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("two", mpd.getMPDStatus().title);
        press(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(com.pelvazo.common.media.MPDStatus.STATUS.PAUSED, mpd.getMPDStatus().status);
    }
}
