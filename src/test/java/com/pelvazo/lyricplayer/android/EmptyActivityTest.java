/*
 * Has EmptyActivity.launch start the screen in its no-space mode, builds the activity from the
 * intent that launch produced, and checks that its alert shows the not-enough-memory text and that
 * the positive button finishes the activity.
 */
package com.pelvazo.lyricplayer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The blocking "no space" screen, started the way EmptyActivity.launch starts it. */
@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    @Test
    public void noSpaceShowsItsMessageAndOkClosesTheScreen() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        EmptyActivity.launch(app, EmptyActivity$Mode.NO_SPACE);
        // Using the intent launch sent means the mode reaches the activity exactly as launch
        // packed it.
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();

        ActivityController<EmptyActivity> controller = Robolectric.buildActivity(EmptyActivity.class, started).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.not_enough_memory),
                Shadows.shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before isFinishing is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }
}
