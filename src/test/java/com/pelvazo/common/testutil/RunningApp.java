package com.pelvazo.common.testutil;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.ServiceHost;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The app started from its launcher intent past onboarding, its web service the loopback stand-in. */
public final class RunningApp {
    private final LyricServiceStandIn service;
    public final MainTabbedActivity activity;

    public RunningApp() throws Exception {
        service = LyricServiceStandIn.fromSeedFile();
        System.setProperty(ServiceHost.PROPERTY, service.start(0));
        ServiceHost.pointAt(com.pelvazo.common.twapi.UrlServiceApi.class, ApiUrls.class, UrlServiceApi.class);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_shown", true).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = (MainTabbedActivity) Robolectric.buildActivity(MainTabbedActivity.class, launcher).setup().get();
        settle();
    }

    /** Stops the stand-in and points the service URLs back where the app has them. */
    public void stop() {
        System.clearProperty(ServiceHost.PROPERTY);
        ServiceHost.pointAt(com.pelvazo.common.twapi.UrlServiceApi.class, ApiUrls.class, UrlServiceApi.class);
        service.stop();
    }

    /** Runs posted work and lets background tasks (real threads) finish and post back. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
