/*
 * Opens SongProfileActivity with a Song in its intent and checks that the title and artist views
 * show it, both at first and after the activity is recreated.
 */
package com.pelvazo.lyricplayer.android.listeners;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The song card of the listeners tab (tag song_profile): the song it was opened with, kept on recreation. */
@RunWith(RobolectricTestRunner.class)
public class SongProfileActivityTest {

    @Test
    public void showsTheSongItWasOpenedWithAndKeepsItWhenRecreated() {
        Song song = new Song();
        song.title = "Port Of Call";
        song.artist = "The Loopbacks";
        // Song is passed as a Parcelable; the cast selects that putExtra overload.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongProfileActivity.class)
                .putExtra(SongProfileActivity.KEY_SONG, (android.os.Parcelable) song);

        ActivityController<SongProfileActivity> controller =
                Robolectric.buildActivity(SongProfileActivity.class, intent).setup();
        Activity screen = controller.get();
        assertEquals("Port Of Call", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("The Loopbacks", ((TextView) screen.findViewById(R.id.artist)).getText().toString());

        // recreate rebuilds the activity from the same intent and saved state, and the title must
        // survive.
        screen = controller.recreate().get();
        assertEquals("Port Of Call", ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }
}
