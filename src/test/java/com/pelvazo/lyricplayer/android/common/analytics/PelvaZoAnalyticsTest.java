/*
 * Checks how the analytics front end turns reports into service starts. Each report becomes an
 * intent for TwAnalyticsService whose action is a code string and whose extras hold the event's
 * data. While paused, reports are held back and no service starts; after resume they go out in the
 * order they were made, once the main looper runs.
 */
package com.pelvazo.lyricplayer.android.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/** Reports go from the analytics front end to TwAnalyticsService, which tags them on its session. */
@RunWith(RobolectricTestRunner.class)
public class PelvaZoAnalyticsTest {

    @Test
    public void eventIsSentToTheAnalyticsServiceUnderItsCode() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("network", "twitter");
        new PelvaZoAnalytics(app).logEvent("share", extra);

        Intent sent = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(TwAnalyticsService.class.getName(), sent.getComponent().getClassName());
        assertEquals("12", sent.getAction());
        assertEquals("share", sent.getStringExtra("event category"));
        assertEquals(extra, sent.getSerializableExtra("event extras"));

        // A real service instance then handles the captured intent, running create, handle and
        // destroy in that order without throwing.
        TwAnalyticsService service = Robolectric.buildService(TwAnalyticsService.class, sent).create().get();
        service.onHandleIntent(sent);
        service.onDestroy();
    }

    @Test
    public void reportsHeldWhilePausedAreSentInOrderOnResume() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = Shadows.shadowOf(app);
        PelvaZoAnalytics analytics = new PelvaZoAnalytics(app);
        analytics.setPaused(true);
        analytics.tagScreen("Home");
        analytics.logException("boom");
        assertNull(shadow.getNextStartedService());

        analytics.setPaused(false);
        // Resuming alone is not enough: the held reports go out only after the queued main-looper
        // work runs.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The screen tag was made first, so its action "1" comes before the exception's "11".
        assertEquals("1", shadow.getNextStartedService().getAction());
        assertEquals("11", shadow.getNextStartedService().getAction());
    }
}
