/*
 * Starts the settings activity from an intent that carries the data-preferences action, resolved
 * by the package manager to its component, then clicks the song-data row and checks that the
 * stored extra-data permission turns off. Because the component comes from resolving the action,
 * the test fails if no activity is registered for that action.
 */
package com.pelvazo.lyricplayer.android.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The settings screen, started by its manifest entry's action, opens on the data usage settings. */
@RunWith(RobolectricTestRunner.class)
public class MainPreferencesTest {

    @Test
    public void theDataPrefsActionShowsTheDataUsageSettingsAndTheSongDataSwitchIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        // The SIM state is set before the activity is built, so the screen is created on a phone
        // without a SIM card.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Intent intent = new Intent(MainPreferencesBaseActivity.ACTION_LOAD_DATA_PREFS).setPackage(app.getPackageName());
        intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        MainPreferencesActivity screen = Robolectric.buildActivity(MainPreferencesActivity.class, intent).setup().get();
        // Runs work that was posted to the main looper during setup, so the preference list is
        // filled before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ListView list = screen.getListView();
        // Keeps the index of the last row whose key matches; it stays -1 when no row has the key.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("song_data_enabled".equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
                row = i;
            }
        }
        // Extra data is allowed before the click, so the following assertion shows that the click
        // toggled the stored value.
        assertTrue(DataManager.prefsAllowExtraData(app));
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertFalse(DataManager.prefsAllowExtraData(app));
    }
}
