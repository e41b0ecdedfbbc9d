/*
 * Tests the upgrade receiver by handing it broadcasts the way the system would: each test asks the
 * package manager for the receiver the manifest registers for the action and calls its onReceive
 * directly. The work may finish after onReceive returns, so the tests poll the preferences or the
 * file system before asserting. One test restores pelvazo/backup from external storage into the
 * app's files directory. One passes a directory outside that folder and expects nothing copied and
 * no flag set. One removes the backup and leaves the sibling cache folder alone.
 */
package com.pelvazo.lyricplayer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

/** The upgrade restore, a broadcast to the receiver that the manifest registers for it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeReceiverTest {

    @Test
    public void backupReadyRestoresTheBackupIntoTheAppData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The backup's files subfolder mirrors the app's files directory, so restored.txt is
        // expected back at getFilesDir()/restored.txt.
        File backup = new File(Environment.getExternalStorageDirectory(), "pelvazo" + File.separator + "backup");
        new File(backup, "files").mkdirs();
        FileWriter out = new FileWriter(new File(backup, "files" + File.separator + "restored.txt"));
        out.write("kept lyrics");
        out.close();

        deliver(app, new Intent(UpgradeReceiver.ACTION_BACKUP_READY)
                .putExtra(UpgradeReceiver.BACKUP_DIR_EXTRA, backup.getPath()));

        SharedPreferences prefs = app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
        // Up to 50 rounds of 100 ms, about five seconds, idling the main looper each time; the
        // loop stops as soon as the performed flag is set, and the assertion below fails if it
        // never is.
        for (int i = 0; i < 50 && !prefs.getBoolean(UpgradeReceiver.KEY_UPGRADE_PERFORMED, false); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(prefs.getBoolean(UpgradeReceiver.KEY_UPGRADE_PERFORMED, false));
        File restored = new File(app.getFilesDir(), "restored.txt");
        assertEquals("kept lyrics", new String(Files.readAllBytes(restored.toPath()), "UTF-8"));
    }

    @Test
    public void backupReadyFromAnotherDirectoryRestoresNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File elsewhere = new File(app.getCacheDir(), "files");
        elsewhere.mkdirs();
        new File(elsewhere, "other.txt").createNewFile();

        // The cache directory has a files subfolder just like a real backup, so only its location
        // differs from the first test.
        deliver(app, new Intent(UpgradeReceiver.ACTION_BACKUP_READY)
                .putExtra(UpgradeReceiver.BACKUP_DIR_EXTRA, app.getCacheDir().getPath()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Nothing should appear, so there is no flag to wait for; a fixed half second gives any
        // background work time to run before the negative checks.
        Thread.sleep(500);

        assertFalse(new File(app.getFilesDir(), "other.txt").exists());
        assertFalse(app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE)
                .getBoolean(UpgradeReceiver.KEY_UPGRADE_PERFORMED, false));
    }

    @Test
    public void backupRemoveDeletesOnlyTheBackupAndKeepsTheImageCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pelvazo = new File(Environment.getExternalStorageDirectory(), "pelvazo");
        File backup = new File(pelvazo, "backup");
        File cache = new File(pelvazo, "cache");
        backup.mkdirs();
        cache.mkdirs();
        new File(backup, "old.txt").createNewFile();
        File cover = new File(cache, "cover.jpg");
        cover.createNewFile();

        deliver(app, new Intent(UpgradeReceiver.ACTION_BACKUP_REMOVE));
        // Waits until the backup folder is gone, then 200 ms more, so a deletion still running
        // could reach the cache folder and fail the check on the cover.
        for (int i = 0; i < 50 && backup.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);

        assertFalse(backup.exists());
        assertTrue(cover.exists());
    }

    /** Delivers the broadcast as the system does: to each receiver the manifest registers for it. */
    private static void deliver(Application app, Intent intent) throws Exception {
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must answer; with none, the loop below would deliver nothing and
        // the test could pass without testing the receiver.
        assertEquals(1, receivers.size());
        for (ResolveInfo info : receivers) {
            // The receiver is built by reflection from the name the manifest resolves to, so it
            // needs a public no-argument constructor.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
            receiver.onReceive(app, intent);
        }
    }
}
