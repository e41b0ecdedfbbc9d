package com.pelvazo.lyricplayer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.appupdate.DialogAppUpdateAvailable;
import com.pelvazo.lyricplayer.android.systemmessages.DialogSystemMessage;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What the service says at start: an update is offered and a system message is shown, one after the other. */
@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest {

    @Test
    public void aNewerReleaseIsOfferedAtStartThenTheSystemMessageIsShown() throws Exception {
        List<String> seed = new ArrayList<String>(Files.readAllLines(Paths.get("stubs/service/seed.txt")));
        seed.add("release|1.1|false|market://details?id=com.pelvazo.lyricplayer.android");
        seed.add("message|m-1|Welcome|Synced lyrics for every song|Open|pelvazo://trending|Close");
        LyricServiceStandIn service = new LyricServiceStandIn(seed);
        System.setProperty("pelvazo.service.url", service.start(0));
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("PelvaZoPrefsFile", 0).edit()
                    .putBoolean("onboarding_shown", true).commit();
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            FragmentActivity activity = Robolectric.buildActivity(MainTabbedActivity.class, launcher).setup().get();
            // The two answers come back on their own threads: the one that comes first shows first,
            // the other is queued behind it and comes up once the first is closed.
            DialogFragment first = awaitDialog(activity, DialogFragment.class);
            boolean offerFirst = first instanceof DialogAppUpdateAvailable;
            String text = offerFirst ? null : messageText(first);
            ((AlertDialog) first.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            DialogFragment second = awaitDialog(activity, offerFirst ? DialogSystemMessage.class : DialogAppUpdateAvailable.class);
            assertEquals("Synced lyrics for every song", offerFirst ? messageText(second) : text);
        } finally {
            service.stop();
        }
    }

    private static String messageText(DialogFragment message) {
        return ((TextView) message.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the app's posted work, the clock moving on, until a dialog of this class shows (requests run on real threads). */
    private static DialogFragment awaitDialog(FragmentActivity activity, Class<?> type) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            // The clock moves on as it would while the user waits: the dialog queue is polled on it.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Object shown = activity.getSupportFragmentManager().findFragmentByTag("dialog");
            if (type.isInstance(shown) && ((DialogFragment) shown).getDialog() != null) {
                return (DialogFragment) shown;
            }
            Thread.sleep(50);
        }
        assertTrue("no " + type.getSimpleName() + " came up", false);
        return null;
    }
}
