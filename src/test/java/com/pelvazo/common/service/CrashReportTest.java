/*
 * Checks crash handling around the PelvaZoMPD service. Once the service is created, the default
 * uncaught-exception handler starts CrashReportService and then passes the throwable to the
 * handler that was default before. The first test installs a recording handler, creates the
 * service, throws a crash at the default handler, then runs the started reporter until it stops
 * itself. It checks the form posted to a LocalHttpServer. The finally block restores every static
 * it changed. The second test covers a restart with a null intent.
 */
package com.pelvazo.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.testutil.LocalHttpServer;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.service.CrashReportService;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The player service's crash catcher: a crash is reported to the error service, then handed on. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void aCrashIsPostedToTheErrorServiceAndTheReporterStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalHttpServer server = new LocalHttpServer();
        String savedUrl = UrlServiceApi.API_URL_SUBMIT_ERROR;
        // The error URL is static, so it is redirected here and restored in finally.
        UrlServiceApi.API_URL_SUBMIT_ERROR = server.url("/submitError.php");
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // An array, so the lambda can record the throwable it receives.
        final Throwable[] handedOn = {null};
        // Must be set before the service is created so that the service's handler finds it as the
        // one to hand on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            Robolectric.buildService(PelvaZoMPD.class).create();
            RuntimeException crash = new IllegalStateException("player broke");
            // Calls whatever handler is now the default, which the service replaced.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);

            // The shadow records the startService call the crash handler made.
            Intent started = Shadows.shadowOf(app).getNextStartedService();
            assertEquals(CrashReportService.class.getName(), started.getComponent().getClassName());
            // Runs the reporter with the intent the crash produced, flags 0 and start id 1.
            CrashReportService reporter = Robolectric.buildService(CrashReportService.class, started)
                    .create().startCommand(0, 1).get();
            // The post runs on a real thread, so the test polls for up to 10 s, idling the main
            // looper to run posted work.
            long end = SystemClock.uptimeMillis() + 10000;
            while (!Shadows.shadowOf(reporter).isStoppedBySelf() && SystemClock.uptimeMillis() < end) {
                Thread.sleep(20);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(Shadows.shadowOf(reporter).isStoppedBySelf());
            assertEquals("/submitError.php", server.lastPath);
            // The whole body is decoded at once, so the "&" separators stay visible in the checks.
            String form = URLDecoder.decode(server.lastBody, "UTF-8");
            assertTrue(form, form.startsWith("errMsg=java.lang.IllegalStateException: player broke"));
            // The subject carries a bracketed tag and a parenthesised part and must end with the
            // exception message.
            assertTrue(form, form.contains("&subject=[android-error] (") && form.endsWith(") player broke"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            // Resets the shared static sort prefixes to null so later tests do not see a value set
            // during this one.
            MediaCursorFetcher.setSortPrefixes(null);
            UrlServiceApi.API_URL_SUBMIT_ERROR = savedUrl;
            server.stop();
        }
    }

    @Test
    public void aRestartWithNoIntentSendsNothing() {
        // The system restarts the sticky reporter with a null intent.
        CrashReportService reporter = Robolectric.buildService(CrashReportService.class).create().get();
        // With a null intent the reporter returns START_STICKY_COMPATIBILITY; no server is set up
        // to receive anything.
        assertEquals(Service.START_STICKY_COMPATIBILITY, reporter.onStartCommand(null, 0, 1));
    }
}
