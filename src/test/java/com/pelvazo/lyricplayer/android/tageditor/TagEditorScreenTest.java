package com.pelvazo.lyricplayer.android.tageditor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.android.tageditor.activity.SongActivity;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The tag editor opened in the running app on a song of the library, showing its tags. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorScreenTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theEditorShowsTheSongsTags() throws Exception {
        String path = TagEditorTest.writeMp3(folder.newFile("song.mp3")).getPath();
        int songId = (int) MediaStoreStandIn.install().addSong("Old title", "The Examples", "Roads", path);
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE).edit()
                    .putBoolean("onboarding_shown", true).commit();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            MainTabbedActivity activity = (MainTabbedActivity) Robolectric.buildActivity(cls, launcher).setup().get();
            settle();

            SongActivity editor = new SongActivity();
            editor.setArguments(songId);
            activity.getScreenNavigator().show(editor);
            settle();
            Fragment basic = activity.getSupportFragmentManager().findFragmentByTag("view_page_0");
            TextView title = (TextView) basic.getView().findViewById(R.id.song);
            assertEquals("Old title", title.getText().toString());
            assertEquals("The Examples",
                    ((TextView) basic.getView().findViewById(R.id.artist)).getText().toString());
            assertEquals("Roads", ((TextView) basic.getView().findViewById(R.id.album)).getText().toString());
        } finally {
            service.stop();
        }
    }
}
