package com.pelvazo.lyricplayer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.pelvazo.common.UserSession;
import com.pelvazo.lyricplayer.android.common.dialog.TipDialog;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The legacy dashboard (MainActivity), started from its manifest entry
 * (mvn -B -q test -Dtest=LegacyTabHostTest): its first-run login decision and its section buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyTabHostTest {

    private LyricServiceStandIn service;

    @Before
    public void startService() throws Exception {
        service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void aFirstRunNotSignedInGoesToTheLoginScreenWithItsAccountChoices() {
        Activity dashboard = start();
        // Nothing is seeded here, which the test treats as a first run: the dashboard is expected
        // to finish itself and start the login screen.
        assertTrue(dashboard.isFinishing());
        Intent next = Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), next.getComponent().getClassName());

        // The login activity is built from the very intent the dashboard sent, so any extras it
        // set reach it.
        Activity login = Robolectric.buildActivity(MainLoginActivity.class, next).setup().get();
        assertEquals(login.getString(R.string.facebook), ((TextView) login.findViewById(R.id.accountlabel1)).getText().toString());
        assertEquals(login.getString(R.string.pelvazo_create_account),
                ((TextView) login.findViewById(R.id.accountlabel4)).getText().toString());
    }

    @Test
    public void aUserPastTheLoginSeesTheDashboardWhoseButtonsOpenTheirSection() {
        Application app = RuntimeEnvironment.getApplication();
        // first_run false with a stored version, together with setShowMainLogin false, seed a user
        // who has run the app before and is past the login.
        app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("first_run", false).putString("version", "3.2.3").commit();
        MainPreferencesBaseActivity.setShowMainLogin(app, false);
        Activity dashboard = start();
        assertFalse(dashboard.isFinishing());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // its resume runnable sets up the ad
        assertTrue(dashboard.findViewById(R.id.ad_view_container) instanceof android.view.ViewGroup);

        // The click only queues a start; getNextStartedActivity reads that intent, and its
        // major_name extra names the section, here my_music.
        dashboard.findViewById(R.id.btn_mymusic).performClick();
        Intent section = Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals("com.pelvazo.lyricplayer.android.MainTabbedActivity", section.getComponent().getClassName());
        assertEquals("my_music", section.getStringExtra("major_name"));
    }

    @Test
    public void tipsSeenBeforeTheTipsUpgradeAreNotShownAgain() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("first_run", false).putString("version", "3.2.3").commit();
        MainPreferencesBaseActivity.setShowMainLogin(app, false);
        // The old tips file says that the dashboard's tips up to index 4 (ids 3, 22 and 23) were
        // seen; its first entry is no longer skipped, and the next session is the 19th.
        app.getSharedPreferences("tips-data", Context.MODE_PRIVATE).edit().putInt("last_tip_0", 4).commit();
        app.getSharedPreferences("prefs-file2", Context.MODE_PRIVATE).edit().putLong("screen0screen-skips", 0).commit();
        app.getSharedPreferences("usersession-prefs", Context.MODE_PRIVATE).edit()
                .putLong("sessions_cnt_for_tips", 18).commit();
        // The empty SIM operator name is set here as start does, since this test builds the
        // activity itself to keep its controller.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
        ActivityController<MainActivity> dashboard =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // idle runs what setup posted, so the first resume's work is done before the new session
        // begins.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The 20th session, when tip 22 is due, opens the dashboard again.
        dashboard.pause();
        UserSession.startNewSession(app);
        dashboard.resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof TipDialog);
    }

    /** Starts the dashboard as its callers do: an explicit intent to its manifest entry. */
    private static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        // A phone without a SIM card reports an empty carrier name.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
        Intent intent = new Intent(app, MainActivity.class);
        // setup takes the activity through create, start and resume; the idle after it runs the
        // work those callbacks posted.
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
