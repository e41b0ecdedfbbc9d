package com.pelvazo.lyricplayer.android.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The app as the library, search, cache, tag editor and settings tests run it: started from its
 * launcher intent (onboarding already shown) on the web service stand-in, which close() stops.
 */
public final class RunningApp implements AutoCloseable {
    public final Application app = RuntimeEnvironment.getApplication();
    public final MainTabbedActivity activity;
    private final LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();

    public RunningApp() throws Exception {
        System.setProperty("pelvazo.service.url", service.start(0));
        app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_shown", true).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        activity = (MainTabbedActivity) Robolectric.buildActivity(cls, launcher).setup().get();
        settle();
    }

    /** Runs posted work and lets background tasks (real threads) finish and post back. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        service.stop();
    }
}
