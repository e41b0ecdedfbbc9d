/*
 * Launches MainTabbedActivity under Robolectric against a locally started LyricServiceStandIn, and
 * lets tests sign in, wait for background work and tear everything down. The constructor sets the
 * ServiceHost property and points the URL classes before the activity is built, so the activity's
 * first requests already go to the local service. stop logs out, clears the property, points the
 * URL classes again and stops the service. settle is the shared wait for any step that starts
 * asynchronous work.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The launcher activity of a returning user, its screen navigator and the service stand-in it talks to. */
public final class LauncherFixture {
    public final LyricServiceStandIn service;
    public final ActivityController<MainTabbedActivity> controller;
    public final MainTabbedActivity activity;
    public final ScreenNavigator navigator;

    public LauncherFixture() throws Exception {
        service = LyricServiceStandIn.fromSeedFile();
        // Port 0 is passed to start, and the string start returns becomes the address held in the
        // ServiceHost property.
        System.setProperty(ServiceHost.PROPERTY, service.start(0));
        pointUrls();
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before the activity is built and
        // reads it.
        app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_shown", true).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainTabbedActivity.class, launcher).setup();
        activity = controller.get();
        settle();
        navigator = activity.getScreenNavigator();
    }

    /** Signs in the way the login screen does, and waits until the user is verified. */
    public void signIn(String email, String password) throws InterruptedException {
        activity.getPelvaZoProtocol().invalidateCredentials(null, email, password, false, null);
        // Polls at most 50 times, and each settle takes about 1.5 s, so sign-in gets roughly 75 s;
        // the method returns without error even if the user never becomes verified.
        for (int i = 0; i < 50 && !activity.getUser_2().isVerified(); i++) {
            settle();
        }
    }

    public void stop() {
        activity.logoutUser();
        // The property is cleared before pointUrls runs again, in the same order as the
        // constructor: property first, pointing second.
        System.clearProperty(ServiceHost.PROPERTY);
        pointUrls();
        service.stop();
    }

    private static void pointUrls() {
        ServiceHost.pointAt(UrlServiceApi.class, ApiUrls.class, com.pelvazo.common.http.UrlServiceApi.class);
    }

    /** Runs posted work and lets background tasks (real threads) finish and post back. */
    public static void settle() throws InterruptedException {
        // Fifteen rounds of draining the main looper and sleeping 100 ms give real threads about
        // 1.5 s to post their results; the final idle runs whatever they posted during the last
        // sleep.
        for (int i = 0; i < 15; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
