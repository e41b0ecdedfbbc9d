/*
 * Drives the purchase screen under Robolectric. An intent carrying an artist and a title builds
 * the activity, and the test checks the title shown in text1. It then clicks confirm and reads the
 * latest dialog, whose message must be the communications error string. No service may be recorded
 * as started, and the screen must stay open. The settle helper runs main-looper work between steps
 * and gives other threads time to post their results.
 */
package com.pelvazo.lyricplayer.android.common.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The purchase screen (a manifest entry) finds the song in the app's store; the store sells only
 * through its web page, so buying in the app answers unpaid: an error, and no download starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStorePurchaseActivityTest {

    @Test
    public void findsTheSongAndAnInAppPurchaseAnswersUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MediaStorePurchaseActivity.class)
                .putExtra(MediaStorePurchaseActivity.EXTRA_ARTIST, "Queen")
                .putExtra(MediaStorePurchaseActivity.EXTRA_SONG_TITLE, "Bicycle Race");
        // setup() takes the activity through create, start and resume, so whatever it queues on
        // creation runs in the settle that follows.
        MediaStorePurchaseActivity screen = Robolectric.buildActivity(MediaStorePurchaseActivity.class, intent).setup().get();
        settle();
        assertEquals("Bicycle Race", ((TextView) screen.findViewById(R.id.text1)).getText().toString());

        screen.findViewById(R.id.btn_confirm).performClick();
        settle();

        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.communications_error), message.getText().toString());
        // getNextStartedService returns null when nothing was started from the application, so no
        // download service ran after the click.
        assertNull(Shadows.shadowOf(app).getNextStartedService());
        // The error leaves the screen in place instead of finishing it.
        assertFalse(screen.isFinishing());
    }

    /**
     * Idles the main looper 16 times with 15 sleeps of 100 ms in between, about 1.5 s in all, so
     * results that other threads post during a sleep still run; a single idle would run only what
     * is already queued.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
