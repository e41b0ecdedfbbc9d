/*
 * Checks PreferenceTools against direct writes to its backing SharedPreferences file. The test
 * sets defaults and reads two of them, then registers a listener for the scrobble key and writes
 * that key plus the refresh interval. It expects the listener to run exactly once, the unparsable
 * interval to read back as the default of 60, and a set interval to be stored as a string.
 */
package com.pelvazo.lyricplayer.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The settings store the screens write into (PelvaZoPrefsFile, the file their XML preferences use)
 * and the app reads through PreferenceTools.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceToolsTest {

    @Test
    public void screenWritesReachTheListenersOfTheirKeyAndReadBackWithDefaults() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceTools tools = new PreferenceTools(app);
        tools.setDefaultValues();
        assertEquals(60, tools.getNotificationRefreshInterval());
        assertTrue(tools.getRewardsParticipation());

        // A one-element array lets the anonymous listener increment a count that the test reads
        // afterwards.
        final int[] calls = {0};
        PreferenceTools.ChangeListener listener = new PreferenceTools.ChangeListener() {
            public void onPreferenceChanged(PreferenceTools prefs) {
                calls[0]++;
            }
        };
        tools.addLastFMAutoScrobbleListener(listener);
        SharedPreferences file = app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
        file.edit().putBoolean("last_fm_scrobble", true).commit();
        // "soon" is not a number. It is also a different key, so it must not call the scrobble
        // listener, and the later read must fall back to 60.
        file.edit().putString("events_poll_freq", "soon").commit();
        // Runs anything posted to the main looper by the two commits, so the listener call has
        // happened before calls[0] is checked.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, calls[0]);
        assertTrue(tools.getLastFMAutoScrobble());
        assertEquals(60, tools.getNotificationRefreshInterval());
        tools.setNotificationRefreshInterval(240);
        // The interval is written as the string "240", the form the file holds for this key.
        assertEquals("240", file.getString("events_poll_freq", null));
        tools.removeListener(listener);
    }
}
