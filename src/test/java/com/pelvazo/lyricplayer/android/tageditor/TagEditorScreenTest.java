/*
 * Runs the tag editor inside the running app on songs added to MediaStoreStandIn. open shows a
 * SongActivity for a song id through the screen navigator and returns the first page fragment by
 * its tag. save clicks the bottom fragment's Save button, settles, waits for any DialogApply to
 * close, and asserts that no dialog is left. The first test checks the shown tags, edits two of
 * them, saves, reads the file back, then edits and saves a second time. The second test edits an
 * album in which one song has an empty path and checks that the other song's file is still
 * written.
 */
package com.pelvazo.lyricplayer.android.tageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.home.ViewPagerFragmentDashboard;
import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.android.library.RunningApp;
import com.pelvazo.lyricplayer.android.tageditor.activity.AlbumActivity;
import com.pelvazo.lyricplayer.android.tageditor.activity.DialogApply;
import com.pelvazo.lyricplayer.android.tageditor.activity.SongActivity;
import com.pelvazo.lyricplayer.android.tageditor.common.TagEditor;
import com.pelvazo.lyricplayer.library.R;

import entagged.audioformats.Tag;
import entagged.audioformats.mp3.Id3v2Tag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tag editor opened in the running app on a song of the library: it shows the song's tags,
 * and its Save button writes the edited ones to the file.
 */
@RunWith(RobolectricTestRunner.class)
public class TagEditorScreenTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** A machine as CI leaves it: entagged's catalogue folder (under the user's home) holds nothing yet. */
    @org.junit.BeforeClass
    public static void newHome() throws java.io.IOException {
        // The temp folder is new for each run and starts empty, and the property is set once for
        // the whole class.
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
    }

    @Test
    public void theEditorShowsTheSongsTagsAndSavesTheEditedOnes() throws Exception {
        // writeMp3 gives a file with no tag, so the editor's first values come from the store row.
        String path = TagEditorTest.writeMp3(folder.newFile("song.mp3")).getPath();
        // addSong returns a long id, which is narrowed to int for the editor's arguments.
        int songId = (int) MediaStoreStandIn.install().addSong("Old title", "The Examples", "Roads", path);
        // External storage is reported as mounted for the whole test.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        try (RunningApp running = new RunningApp()) {
            MainTabbedActivity activity = running.activity;
            Fragment basic = open(activity, songId);
            TextView title = (TextView) basic.getView().findViewById(R.id.song);
            assertEquals("Old title", title.getText().toString());
            assertEquals("The Examples",
                    ((TextView) basic.getView().findViewById(R.id.artist)).getText().toString());
            assertEquals("Roads", ((TextView) basic.getView().findViewById(R.id.album)).getText().toString());

            title.setText("Night Drive");
            ((TextView) basic.getView().findViewById(R.id.artist)).setText("The Loopbacks");
            // Being back on the dashboard pager after the save shows that the editor closed.
            save(activity);
            assertEquals(ViewPagerFragmentDashboard.class, activity.getScreenNavigator().getCurrentViewPager().getClass());
            Tag tag = TagEditor.getTagsFromFile(path);
            assertEquals("Night Drive", tag.getFirstTitle());
            assertEquals("The Loopbacks", tag.getFirstArtist());
            // The album was not edited, yet it is written from the form's value.
            assertEquals("Roads", tag.getFirstAlbum());

            // Saved once, the file's tag is ID3v2.3 as entagged reads it: a second Save of it.
            assertEquals(Id3v2Tag.ID3V23, ((Id3v2Tag) tag).getRepresentedVersion());
            ((TextView) open(activity, songId).getView().findViewById(R.id.song)).setText("Night Drive (Reprise)");
            // The editor is opened again on the same id, so this save rewrites a file that already
            // carries a tag.
            save(activity);
            assertEquals("Night Drive (Reprise)", TagEditor.getTagsFromFile(path).getFirstTitle());
        }
    }

    @Test
    public void anAlbumsSongsAreAllSavedWhenOneOfThemHasNoFilePath() throws Exception {
        MediaStoreStandIn store = MediaStoreStandIn.install();
        // An empty path leaves this song without a file; the album's other song must still be
        // written.
        long first = store.addSong("Intro", "The Examples", "Roads", "");
        String path = TagEditorTest.writeMp3(folder.newFile("song.mp3")).getPath();
        store.addSong("Night Drive", "The Examples", "Roads", path);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        try (RunningApp running = new RunningApp()) {
            AlbumActivity editor = new AlbumActivity();
            // Both songs share artist and album, so the album id taken from the first song's id
            // covers both of them.
            editor.setArguments((int) store.albumIdOf(first));
            running.activity.getScreenNavigator().show(editor);
            RunningApp.settle();
            // 'view_page_0' is the tag of the editor's first page, which holds the editable
            // fields.
            Fragment basic = running.activity.getSupportFragmentManager().findFragmentByTag("view_page_0");
            ((TextView) basic.getView().findViewById(R.id.album)).setText("Roads Remastered");
            save(running.activity);
            assertEquals("Roads Remastered", TagEditor.getTagsFromFile(path).getFirstAlbum());
        }
    }

    /**
     * Each call adds a new editor screen; settling lets its views be built before the page is
     * looked up by tag.
     */
    private static Fragment open(MainTabbedActivity activity, int songId) throws InterruptedException {
        SongActivity editor = new SongActivity();
        editor.setArguments(songId);
        activity.getScreenNavigator().show(editor);
        RunningApp.settle();
        return activity.getSupportFragmentManager().findFragmentByTag("view_page_0");
    }

    private static void save(MainTabbedActivity activity) throws InterruptedException {
        activity.getScreenNavigator().getAdditionalBottomFragment().getView().findViewById(R.id.tagSave).performClick();
        RunningApp.settle();
        // Settles up to ten more times while an apply dialog is still showing, then requires that
        // no dialog is left, so a save still running after that fails the test.
        for (int i = 0; i < 10 && activity.getScreenNavigator().getCurrentDialog() instanceof DialogApply; i++) {
            RunningApp.settle();
        }
        assertNull(activity.getScreenNavigator().getCurrentDialog());
    }
}
