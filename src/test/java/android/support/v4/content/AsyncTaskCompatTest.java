/*
 * The tests run under a runner that leaves one nested class of ModernAsyncTask uninstrumented. The
 * first test gives three tasks to a pool made with sizes 1 and 1: the first holds the thread, the
 * second waits and is rejected when the third arrives. The second test checks that CursorLoaderEx,
 * restarted after its delivered cursor was closed, loads a fresh cursor. idleUntil runs the main
 * looper so that results posted to the main thread arrive.
 */
package android.support.v4.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The support additions behind the app's background work: task pools that reject the oldest
 * queued task, and a cursor loader that drops a closed cursor.
 */
@RunWith(AsyncTaskCompatTest.Runner.class)
public class AsyncTaskCompatTest {

    /**
     * Robolectric's instrumentation drops "final" from the fields of android.* classes; the task's
     * future keeps it here, as on a device, so that the rejection can find its task.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Starts from the default configuration for each test method and adds only this one
            // class to the uninstrumented set.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotInstrumentClass("android.support.v4.content.ModernAsyncTask$3").build();
        }
    }

    /**
     * Records its worker thread's name and waits on the gate when it has one. result starts as
     * "none", so a null shows that onPostExecute ran with null. posted is set last, so a reader
     * that sees it true also sees the result.
     */
    static class Task extends AsyncTaskCompat<Void, Void, String> {
        final CountDownLatch gate;
        volatile String thread;
        volatile boolean posted;
        volatile String result = "none";

        Task(CountDownLatch gate) { this.gate = gate; }

        @Override
        protected String doInBackground(Void... params) {
            thread = Thread.currentThread().getName();
            try {
                // The 5-second timeout keeps a stuck test from hanging, and its return value is
                // ignored, so a timeout still returns "done".
                if (gate != null) gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return null;
            }
            return "done";
        }

        @Override
        protected void onPostExecute(String result) {
            this.result = result;
            posted = true;
        }
    }

    /** Runs posted work until the cursor or the task has arrived. */
    private static void idleUntil(Object[] arrived, Task task) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 seconds. A null array waits for task.posted,
        // otherwise for the array's first slot, and each round runs the main thread's posted work.
        for (int i = 0; i < 250 && (arrived == null ? !task.posted : arrived[0] == null); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void fullPoolRejectsTheOldestQueuedTaskAndRunsTheNewOne() throws Exception {
        ThreadPoolExecutor pool = AsyncTaskCompat.createThreadPoolExecutor("AlbumArt", 1, 1);
        CountDownLatch gate = new CountDownLatch(1);
        Task running = new Task(gate), oldest = new Task(null), newest = new Task(null);
        running.executeOnExecutor(pool);
        oldest.executeOnExecutor(pool);
        newest.executeOnExecutor(pool);

        // the oldest queued task is finished at once with no result, and never runs
        assertTrue(oldest.posted);
        // null, not the starting "none", shows that onPostExecute was called with a null result.
        assertNull(oldest.result);
        // Frees the running task, so the single thread can take newest.
        gate.countDown();
        idleUntil(null, newest);
        assertEquals("done", newest.result);
        // A thread name that was never set shows that oldest's doInBackground never ran.
        assertNull(oldest.thread);
        // The name passed to the pool, followed by a thread counter that starts at 1.
        assertEquals("AlbumArt #1", running.thread);
        assertTrue(pool.allowsCoreThreadTimeOut());
    }

    @Test
    public void closedCursorIsNotDeliveredAgainButReloaded() throws Exception {
        // One-element arrays let the anonymous classes change values the test reads.
        final int[] loads = { 0 };
        CursorLoaderEx loader = new CursorLoaderEx(RuntimeEnvironment.getApplication()) {
            @Override
            public Cursor loadInBackground() {
                loads[0]++;
                MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
                // Each cursor's one row holds the load count, so the first and second loads give
                // different cursors.
                cursor.addRow(new Object[] { loads[0] });
                return cursor;
            }
        };
        final Cursor[] delivered = new Cursor[1];
        loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> l, Cursor data) { delivered[0] = data; }
        });
        loader.startLoading();
        idleUntil(delivered, null);
        Cursor first = delivered[0];
        first.close();
        loader.stopLoading();
        // Clearing the slot makes the next idleUntil wait for a new delivery.
        delivered[0] = null;

        loader.startLoading();
        idleUntil(delivered, null);
        // Two loads show that the restart reloaded rather than handing back the closed first
        // cursor.
        assertEquals(2, loads[0]);
        assertFalse(delivered[0].isClosed());
    }
}
