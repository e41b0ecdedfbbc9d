/*
 * Checks that a PreferenceTools write succeeds while a SharedPreferencesCompatLockedImpl handle on
 * the same file, in multi-process write mode, is held or handed over by another thread. In the
 * first test a thread holds the handle for 300 ms and the write is expected to wait for it. In the
 * second the handle is opened on one thread and unlocked on the test thread, and a write on a
 * third thread must finish within 5 seconds.
 */
package com.pelvazo.lyricplayer.android.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvazo.common.preferences.SharedPreferencesCompat;
import com.pelvazo.common.preferences.SharedPreferencesCompatLockedImpl;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A setting written while another thread of the app (a request reading the user's id) has the store open. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceToolsThreadsTest {

    @Test
    public void aWriteWaitsForAnotherThreadsHandleInsteadOfFailing() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The latch ensures the handle is already open before the test thread writes; without it
        // the write could run before the lock exists.
        final CountDownLatch opened = new CountDownLatch(1);
        Thread request = new Thread(() -> {
            SharedPreferencesCompat handle = new SharedPreferencesCompatLockedImpl(app, "PelvaZoPrefsFile",
                    SharedPreferencesCompat.Mode.MILTI_PROCESS_WRITE);
            opened.countDown();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the handle is still unlocked on the next
                // line.
                Thread.currentThread().interrupt();
            }
            handle.unlock();
        });
        request.start();
        opened.await();

        PreferenceTools prefs = new PreferenceTools(app);
        // The write happens while the request thread still holds the handle, so it returns only
        // after that thread's unlock, about 300 ms later.
        prefs.setPlusOneShown(true);
        assertTrue(prefs.hasPlusOneBeenShown());
        // Joining lets the request thread finish before the test ends.
        request.join();
    }

    @Test
    public void aHandleReleasedOnAnotherThreadLetsTheNextWriteThrough() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array carries the handle out of the lambda; the join below makes the
        // thread's write to it visible here.
        final SharedPreferencesCompat[] handle = new SharedPreferencesCompat[1];
        Thread request = new Thread(() -> handle[0] = new SharedPreferencesCompatLockedImpl(app, "PelvaZoPrefsFile",
                SharedPreferencesCompat.Mode.MILTI_PROCESS_WRITE));
        request.start();
        request.join();
        // the request thread handed the open handle over, and it is released here
        handle[0].unlock();

        Thread writer = new Thread(() -> new PreferenceTools(app).setPlusOneShown(true));
        writer.start();
        // The join is bounded at 5000 ms, so a write that stays blocked fails the next assertion
        // instead of hanging the run.
        writer.join(5000);
        assertFalse("the write still waits for the released handle", writer.isAlive());
        assertTrue(new PreferenceTools(app).hasPlusOneBeenShown());
    }
}
