/*
 * Drives the lyric art composer inside the launched host activity, which talks to a local lyric
 * service started from its seed file. The first test opens the composer for a song and switches to
 * its lyrics tab. It places the first line, presses back and picks the dialog's negative button,
 * and the composer must be gone after that. The second test needs no app: it checks that a line
 * given to ComposerView with font size 60 comes back from exportLines with size 60. Both tests
 * lean on settle to let work queued on the main looper and on other threads finish between steps.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.pelvazo.common.model.ContextSong;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.lyricart.ArtText;
import com.pelvazo.lyricplayer.android.lyricart.LyricArt;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Lyric art from the app's host: the composer opens for a song and lists its lyric lines; its exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class LyricArtComposerTest {

    @Test
    public void composerListsTheSongsLinesAndBackWithALinePlacedAsksToKeepOrDiscard() throws Exception {
        // The service is started on port 0, and the address that start returns is published as the
        // pelvazo.service.url property before the host activity is built.
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
        // The finally block stops the service whatever the assertions do, so a later test in the
        // same JVM never finds this one still running.
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The flag is set before launch, and commit writes it synchronously, so it is stored
            // before the activity starts.
            app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                    .putBoolean("onboarding_shown", true).commit();
            // The launcher activity is resolved from the package's launch intent and loaded by
            // class name; the cast below holds only if that activity is a MainTabbedActivity.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            MainTabbedActivity host = (MainTabbedActivity) Robolectric
                    .buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                    .setup().get();
            settle();

            LyricArt art = new LyricArt();
            art.setSong(new ContextSong("The Loopbacks", "Localhost", "Home Address"));
            // The composer is shown through the host's screen navigator, so it sits in the same
            // fragment manager the lookups below search.
            LyricArtComposer.showFor(host.getScreenNavigator(), null, 0, art, true);
            settle();
            Fragment top = host.getSupportFragmentManager().findFragmentByTag("fragment");
            assertTrue(top instanceof LyricArtComposer);

            // The lyrics tab fills the list from the service, so settle must run before the
            // adapter is read.
            top.getView().findViewById(R.id.btn_nav_lyrics).performClick();
            settle();
            ListView list = (ListView) top.getView().findViewById(android.R.id.list);
            assertTrue(list.getAdapter() instanceof AdapterLyrics);
            // Item 0 must be the first lyric line of the seeded song.
            assertEquals("There's no place like home",
                    ((com.pelvazo.common.twapi.model.LyricLine) list.getAdapter().getItem(0)).getLyricString());

            // A line placed on the art: back does not leave, it asks whether to keep or discard; discard leaves.
            list.performItemClick(list.getChildAt(0), 0, 0);
            // Clicking row 0 places that line on the art, which is the state in which back asks
            // before leaving.
            settle();
            // A full key press, down then up, is dispatched to the host activity.
            host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            settle();
            AlertDialog exit = (AlertDialog) ((DialogFragment) host.getScreenNavigator().getCurrentDialog()).getDialog();
            assertEquals(host.getString(R.string.lyricart_exitpopup_text), Shadows.shadowOf(exit).getMessage().toString());
            // While the dialog is open the composer must still be the screen under the "fragment"
            // tag.
            assertTrue(host.getSupportFragmentManager().findFragmentByTag("fragment") instanceof LyricArtComposer);
            // The negative button is the discard choice; the composer must be gone once it is
            // clicked.
            exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            settle();
            assertFalse(host.getSupportFragmentManager().findFragmentByTag("fragment") instanceof LyricArtComposer);
        } finally {
            service.stop();
        }
    }

    @Test
    public void aLineRestoredIntoTheComposerKeepsItsZoomedFontSize() {
        ArtText line = new ArtText();
        line.setText("There's no place like home");
        line.setPos(240, 300);
        line.setFontSize(60);
        ComposerView view = new ComposerView(RuntimeEnvironment.getApplication());
        view.addLines(Collections.singletonList(line));
        assertEquals(60, view.exportLines().get(0).getFontSize());
    }

    /**
     * Runs 20 rounds of idling the main looper, each followed by a 100 ms sleep, which gives other
     * threads about 2 s to post back; the final idle runs whatever they posted during the last
     * sleep.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
