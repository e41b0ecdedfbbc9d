package com.pelvazo.lyricplayer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): mvn -B -q test -Dtest=AppStart
 * Starts the app as Android does: the manifest's application (LyricPlayer), then the activity of
 * the launcher intent; the web service is the loopback stand-in of stubs/service. Each screen it
 * opens (the onboarding slides of a first start, the home screen, then a startup dialog that comes
 * up) is written to target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void startShowsTheHomeScreen() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
        try {
            Application app = RuntimeEnvironment.getApplication();
            assertEquals("com.pelvazo.lyricplayer.android.LyricPlayer", app.getClass().getName());

            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("no MAIN/LAUNCHER activity in the manifest", launcher);
            // The launcher component's class is loaded by name; asSubclass throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> launcherClass =
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume; the cast is needed
            // because screens are looked up through the support fragment manager.
            FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(launcherClass, launcher)
                    .setup().get();
            settle();

            // A first start shows the onboarding slides; their buttons lead to the home screen.
            Fragment screen = activity.getSupportFragmentManager().findFragmentByTag("fragment");
            // n numbers the pictures in the order the slides appear, starting at 1.
            for (int n = 1; screen != null && screen.getClass().getName().contains(".onboarding."); n++) {
                writePng(activity.getWindow().getDecorView(), "start-" + n + "-" + screen.getClass().getSimpleName() + ".png");
                // Each id name is tried in turn and the first view found is clicked, so a slide
                // may carry either button.
                View next = findButton(screen.getView(), app, "btn_next", "start_btn");
                next.performClick();
                settle();
                screen = activity.getSupportFragmentManager().findFragmentByTag("fragment");
            }
            System.out.println("AppStart: home screen " + screen.getClass().getName());
            assertEquals("com.pelvazo.lyricplayer.android.home.ViewPagerFragmentDashboard",
                    screen.getClass().getName());
            writePng(activity.getWindow().getDecorView(), "start-home.png");

            // The latest dialog may already have been dismissed, so it is drawn only while it is
            // still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("dialog");
                String name = shown != null ? shown.getClass().getSimpleName() : "dialog";
                System.out.println("AppStart: startup dialog " + name);
                writePng(dialog.getWindow().getDecorView(), "start-" + name + ".png");
            }
        } finally {
            service.stop();
            writeLog();
        }
    }

    /** The app's own log (com.pelvazo.common.Log) of the run, written to target/start-log.txt. */
    private static void writeLog() throws Exception {
        File file = new File("target", "start-log.txt");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The log text is written as UTF-8 bytes, replacing any file left by an earlier run.
            out.write(com.pelvazo.common.Log.dumpLog().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        System.out.println("AppStart: wrote " + file.getAbsolutePath());
    }

    /** Runs posted work and lets background tasks (real threads) finish and post back. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idle plus a 100 ms sleep give background threads about three seconds of
        // real time; the last idle runs anything posted during the final sleep.
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findButton(View root, Application app, String... idNames) {
        for (String idName : idNames) {
            // A name not defined in the app's resources resolves to 0 from getIdentifier.
            View view = root.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no " + java.util.Arrays.toString(idNames) + " button on this screen");
    }

    private static void writePng(View view, String name) throws Exception {
        // A view not yet laid out has zero size, and createBitmap rejects a zero width or height,
        // so 480 by 800 is used instead.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Under the NATIVE graphics mode the canvas holds real pixels, so the PNG shows what the
        // view draws.
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        // target is created if absent, since FileOutputStream does not create directories.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("AppStart: wrote " + file.getAbsolutePath());
    }
}
