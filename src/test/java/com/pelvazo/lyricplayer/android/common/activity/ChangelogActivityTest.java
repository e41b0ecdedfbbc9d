/*
 * Builds the changelog activity through Robolectric's full lifecycle and checks that its changes
 * view shows exactly the changelog string resource.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The changelog screen, started through its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class ChangelogActivityTest {

    @Test
    public void showsTheChangelogText() {
        // setup() runs create, start and resume, so the layout is inflated and filled before the
        // view is looked up.
        ChangelogActivity screen = Robolectric.buildActivity(ChangelogActivity.class).setup().get();
        assertEquals(screen.getString(R.string.changelog),
                ((TextView) screen.findViewById(R.id.changes)).getText().toString());
    }
}
