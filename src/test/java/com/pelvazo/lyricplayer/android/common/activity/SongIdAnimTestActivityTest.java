/*
 * Builds the animation screen and checks that the first view in its layout root is a
 * RockinPelvaZoView with an animation attached.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.lyricplayer.android.views.RockinPelvaZoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The song ID animation screen (a manifest entry) shows the rocking head, animated. */
@RunWith(RobolectricTestRunner.class)
public class SongIdAnimTestActivityTest {

    @Test
    public void showsTheRockingHead() {
        SongIdAnimTestActivity screen = Robolectric.buildActivity(SongIdAnimTestActivity.class).setup().get();
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        // The head is expected as the first child of the layout root, which is itself the first
        // child of android.R.id.content.
        View head = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(head instanceof RockinPelvaZoView);
        assertNotNull(head.getAnimation());
    }
}
