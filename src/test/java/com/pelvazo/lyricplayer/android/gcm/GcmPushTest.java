/*
 * Tests the push path through the manifest's receiver. A RECEIVE broadcast carrying the app's
 * category must start NotificationService, which, run by hand, fetches the signed-in user's news
 * and posts one notification. A boot broadcast must then schedule the poll alarm again. A second
 * test sends a push with a reset extra and expects GcmRegistrationService to start instead.
 * Broadcast delivery and looper settling come from helpers of PelvaZoMPDTest and
 * NowPlayingScreenTest.
 */
package com.pelvazo.lyricplayer.android.gcm;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.player.NowPlayingScreenTest;
import com.pelvazo.lyricplayer.android.service.NotificationService;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPDTest;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A push message reaches the receiver of the manifest, which has the user's news fetched and shown;
 * after a reboot the boot broadcast sets the poll alarm again.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {

    @Test
    public void aPushMessageShowsTheUsersNewsAsANotification() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // A one-element array lets the callback set a flag that the loop can read, since a
            // captured local must be effectively final.
            final boolean[] signedIn = new boolean[1];
            ((LyricPlayerLib) app).getTwApi().invalidateCredentials(null, "ada@example.test", "lovelace1", false,
                    () -> signedIn[0] = true);
            // Settles at most 100 times while waiting for the sign-in callback, so a sign-in that
            // never completes cannot hang the test.
            for (int i = 0; i < 100 && !signedIn[0]; i++) {
                NowPlayingScreenTest.settle();
            }
            Map<String, String> follow = new HashMap<String, String>(); // Bo follows Ada
            follow.put("tu", "u-bo");
            follow.put("follow_uuid", "u-ada");
            follow.put("type", "set");
            service.answer("following", follow);

            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
            // The receiver matches this push by the app's package name given as category.
            push.addCategory(app.getPackageName());
            // Clearing the shadow's record first makes getNextStartedService return the service
            // that this push starts, not one started earlier.
            Shadows.shadowOf(app).clearStartedServices();
            PelvaZoMPDTest.deliver(app, push);
            Intent started = Shadows.shadowOf(app).getNextStartedService();
            assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
            // The start is only recorded, so the service is built from the recorded intent and
            // given one start command with flags 0 and start id 1.
            Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
            NowPlayingScreenTest.settle();

            List<Notification> shown = Shadows.shadowOf(
                    (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            assertEquals(1, shown.size());
            // The single follow above makes the count 1, which yields the text "1 new fans".
            assertEquals("1 new fans", Shadows.shadowOf(shown.get(0)).getContentText().toString());

            // The poll alarm that the news set is gone after a reboot; the boot broadcast sets it again.
            AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager alarms = Shadows.shadowOf(alarmManager);
            // Cancels the alarm that the news set, so the alarm found after the boot broadcast was
            // set by that broadcast.
            alarmManager.cancel(alarms.peekNextScheduledAlarm().operation);
            PelvaZoMPDTest.deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            // peekNextScheduledAlarm gives the earliest alarm the shadow still holds; its
            // PendingIntent's saved intent carries the action, and its interval must be 300 × 60 ×
            // 1000 = 18,000,000 ms.
            ShadowAlarmManager.ScheduledAlarm poll = alarms.peekNextScheduledAlarm();
            assertEquals("com.pelvazo.lyricplayer.android.POLL_REQUEST",
                    Shadows.shadowOf(poll.operation).getSavedIntent().getAction());
            assertEquals(300 * 60 * 1000L, poll.getIntervalMs()); // the news' min_wait, 300 minutes
        } finally {
            service.stop();
        }
    }

    @Test
    public void aResetPushInvalidatesTheRegistrationInsteadOfFetchingNews() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("reset", "true");
        push.addCategory(app.getPackageName());
        Shadows.shadowOf(app).clearStartedServices();
        PelvaZoMPDTest.deliver(app, push);
        assertEquals(GcmRegistrationService.class.getName(),
                Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
