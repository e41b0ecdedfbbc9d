package com.pelvazo.lyricplayer.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.preferences.v11compat.TWPreference;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The settings screen, opened from the running app as its menu opens it, and a setting stored. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsListTheirKeysAndACheckBoxIsStoredAndReadBack() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                    .putBoolean("onboarding_shown", true).commit();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            MainTabbedActivity activity = (MainTabbedActivity) Robolectric.buildActivity(cls, launcher).setup().get();
            settle();

            activity.showSettings();
            settle();
            Fragment screen = activity.getSupportFragmentManager().findFragmentByTag("fragment");
            assertEquals(PreferencesFragmentCompat.class, screen.getClass());

            ListView list = ((PreferencesFragmentCompat) screen).getListView();
            StringBuilder keys = new StringBuilder();
            CheckBox keepScreenOn = null;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TWPreference pref = (TWPreference) list.getAdapter().getItem(i);
                keys.append(pref.getKey()).append(' ');
                if ("keep_screen_on_in_player".equals(pref.getKey())) {
                    View row = list.getAdapter().getView(i, null, list);
                    keepScreenOn = (CheckBox) ((ViewGroup) row.findViewById(com.pelvazo.lyricplayer.library.R.id.widget_frame)).getChildAt(0);
                }
            }
            assertTrue(keys.toString(), keys.toString().contains("language trending_domain"));
            assertTrue(keys.toString(), keys.toString().contains("about email_support exit_pelvazo"));
            assertFalse(keys.toString(), keys.toString().contains("headphone_button "));

            PreferenceTools prefs = activity.getPreferenceTools();
            assertFalse(prefs.isKeepScreenOnInPlayer());
            keepScreenOn.performClick();
            assertTrue(new PreferenceTools(app).isKeepScreenOnInPlayer());
        } finally {
            service.stop();
        }
    }
}
