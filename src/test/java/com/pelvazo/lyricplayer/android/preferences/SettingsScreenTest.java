/*
 * Opens settings the way the app's menu does, through MainTabbedActivity.showSettings in a
 * RunningApp, and walks the PreferencesFragmentCompat list. It collects every key in order, checks
 * that the headset-unplug checkbox shows its stored default, and clicks the keep-screen-on
 * checkbox to see the stored value turn on. A second test inflates customize_preferences through
 * TWPreferenceManager with a proxied config that reports ads off and every other flag on, and
 * expects the language preference to be present.
 */
package com.pelvazo.lyricplayer.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.library.RunningApp;
import com.pelvazo.lyricplayer.android.preferences.v11compat.TWPreference;
import com.pelvazo.lyricplayer.android.preferences.v11compat.TWPreferenceManager;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen, opened from the running app as its menu opens it, and a setting stored. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void settingsListTheirKeysAndACheckBoxIsStoredAndReadBack() throws Exception {
        // try-with-resources closes the RunningApp even when an assertion fails.
        try (RunningApp running = new RunningApp()) {
            Application app = running.app;
            MainTabbedActivity activity = running.activity;

            activity.showSettings();
            // Lets the fragment transaction started by showSettings run, so the fragment tagged
            // "fragment" exists.
            RunningApp.settle();
            Fragment screen = activity.getSupportFragmentManager().findFragmentByTag("fragment");
            assertEquals(PreferencesFragmentCompat.class, screen.getClass());

            ListView list = ((PreferencesFragmentCompat) screen).getListView();
            // Each key is followed by one space, so a contains check on "a b" proves the two keys
            // are adjacent and in that order.
            StringBuilder keys = new StringBuilder();
            CheckBox keepScreenOn = null;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TWPreference pref = (TWPreference) list.getAdapter().getItem(i);
                keys.append(pref.getKey()).append(' ');
                if ("pauselocal_on_headset_unplug".equals(pref.getKey())) {
                    View row = list.getAdapter().getView(i, null, list);
                    // A row's checkbox is the first child of its widget_frame; it is checked here
                    // only through the stored default.
                    assertTrue("the stored default shows", ((CheckBox) ((ViewGroup) row.findViewById(com.pelvazo.lyricplayer.library.R.id.widget_frame)).getChildAt(0)).isChecked());
                }
                if ("keep_screen_on_in_player".equals(pref.getKey())) {
                    View row = list.getAdapter().getView(i, null, list);
                    // This stays null if no row has the key, and the click below then fails.
                    keepScreenOn = (CheckBox) ((ViewGroup) row.findViewById(com.pelvazo.lyricplayer.library.R.id.widget_frame)).getChildAt(0);
                }
            }
            assertTrue(keys.toString(), keys.toString().contains("language trending_domain"));
            assertTrue(keys.toString(), keys.toString().contains("about email_support exit_pelvazo"));
            // The trailing space limits the check to the exact key, so a key such as
            // "headphone_button_x" would not match it.
            assertFalse(keys.toString(), keys.toString().contains("headphone_button "));

            PreferenceTools prefs = activity.getPreferenceTools();
            assertFalse(prefs.isKeepScreenOnInPlayer());
            keepScreenOn.performClick();
            // A new PreferenceTools reads from the store, so this shows that the click persisted
            // the value, not just that the activity's own instance changed.
            assertTrue(new PreferenceTools(app).isKeepScreenOnInPlayer());
        }
    }

    @Test
    public void theAlternateStoreBuildWithoutAdsStillListsTheSettings() throws Exception {
        // a build for the alternate store (its build flags answer yes) with ads off
        AbsAppConfigSettings alternateStoreNoAds = (AbsAppConfigSettings) Proxy.newProxyInstance(
                AbsAppConfigSettings.class.getClassLoader(), new Class<?>[] {AbsAppConfigSettings.class},
                (proxy, method, args) -> !"isAdsEnabled".equals(method.getName()));
        TWPreferenceManager manager = new TWPreferenceManager(null, null, alternateStoreNoAds);
        manager.inflateFromResource(RuntimeEnvironment.getApplication(), com.pelvazo.lyricplayer.library.R.xml.customize_preferences);
        assertNotNull(manager.findPreferenceByKey("language"));
    }
}
