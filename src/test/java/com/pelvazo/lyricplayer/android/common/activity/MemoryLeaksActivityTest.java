/*
 * Opens the changelog screen and then the leak monitor from its own launch intent. It checks that
 * the monitor lists the still-open changelog screen and that the monitor's title starts with "TPD:
 * ".
 */
package com.pelvazo.lyricplayer.android.common.activity;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The leak monitor lists the screens that registered themselves and are still alive. */
@RunWith(RobolectricTestRunner.class)
public class MemoryLeaksActivityTest {

    @Test
    public void listsALiveMonitoredScreen() {
        ChangelogActivity changelog = Robolectric.buildActivity(ChangelogActivity.class).setup().get();
        MemoryLeaksActivity monitor = Robolectric.buildActivity(MemoryLeaksActivity.class,
                MemoryLeaksActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Idling runs any tasks queued on the main looper before the rows are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ListAdapter rows = monitor.getListAdapter();
        List<String> shown = new ArrayList<String>();
        boolean listed = false;
        for (int i = 0; i < rows.getCount(); i++) {
            shown.add(String.valueOf(rows.getItem(i)));
            // A row matches when it is a parenthesised number, a space and the simple class name,
            // e.g. "(1) ChangelogActivity". Every row's text is kept for the failure message.
            listed |= shown.get(i).matches("\\(\\d+\\) ChangelogActivity");
        }
        assertTrue(shown.toString(), listed);
        assertTrue(monitor.getTitle().toString().startsWith("TPD: "));
        // Finishing the changelog afterwards ends the screen this test kept open.
        changelog.finish();
    }
}
