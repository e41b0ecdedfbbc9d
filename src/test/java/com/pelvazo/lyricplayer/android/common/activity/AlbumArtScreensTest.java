package com.pelvazo.lyricplayer.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.android.service.AlbumArtDownloader;
import com.pelvazo.lyricplayer.android.views.AlbumView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/** The album covers grid and the cover viewer it opens, each started from its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class AlbumArtScreensTest {

    @Test
    public void theGridListsTheAlbumsAndATapOpensTheCoverOfThatAlbum() {
        MediaStoreStandIn store = MediaStoreStandIn.install();
        long song = store.addSong("Home Address", "The Loopbacks", "Localhost", "/m/1.mp3");
        store.addSong("Empty Rooms", "Null Set", "Void", "/m/2.mp3");
        // albumIdOf gives the album of the first song; the tap passes this id and the viewer must
        // return it.
        int albumId = (int) store.albumIdOf(song);
        Application app = RuntimeEnvironment.getApplication();
        // A bind to AlbumArtDownloader returns the binder of a service built here, so the grid
        // reaches the downloader without the system starting it.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AlbumArtDownloader.class),
                Robolectric.buildService(AlbumArtDownloader.class).create().get().onBind(new Intent()));

        AlbumArtManagerActivity grid = Robolectric.buildActivity(AlbumArtManagerActivity.class,
                new Intent(app, AlbumArtManagerActivity.class)).setup().get();
        // Runs the work posted to the main looper before the adapter is counted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        GridView albums = (GridView) grid.findViewById(R.id.grid);
        assertEquals(2, albums.getAdapter().getCount());
        // The order of the two albums is not assumed; the test taps whichever position has albumId
        // as its item id.
        int position = albums.getAdapter().getItemId(0) == albumId ? 0 : 1;
        // The tap passes albumId as the row id and no view.
        albums.performItemClick(null, position, albumId);

        Intent opened = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals(AlbumCoverViewerActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<AlbumCoverViewerActivity> viewer =
                Robolectric.buildActivity(AlbumCoverViewerActivity.class, opened).setup();
        // The caption is artist and album on two lines, from the intent the grid started.
        assertEquals("The Loopbacks\nLocalhost",
                ((TextView) viewer.get().findViewById(R.id.text1)).getText().toString());
        // The viewer has set RESULT_OK, with the album id in its result intent, right after setup
        // and before any user action.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(viewer.get()).getResultCode());
        assertEquals(albumId, Shadows.shadowOf(viewer.get()).getResultIntent()
                .getIntExtra(AlbumCoverViewerActivity.KEY_ALBUM_ID, 0));
    }

    @Test
    public void refreshBeforeTheDownloaderIsBoundDoesNothing() {
        MediaStoreStandIn.install().addSong("Home Address", "The Loopbacks", "Localhost", "/m/1.mp3");
        Application app = RuntimeEnvironment.getApplication();
        // Binding is declared impossible, so the downloader is never connected when refresh is
        // chosen.
        Shadows.shadowOf(app).declareComponentUnbindable(new ComponentName(app, AlbumArtDownloader.class));
        AlbumArtManagerActivity grid = Robolectric.buildActivity(AlbumArtManagerActivity.class,
                new Intent(app, AlbumArtManagerActivity.class)).setup().get();
        grid.onOptionsItemSelected(new RoboMenuItem(R.id.menu_album_art_refresh));
        // Choosing refresh without a connection must neither throw nor close the grid.
        assertFalse(grid.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSongWithoutArtistShownWhileAnotherCoverLoadsKeepsTheDefaultCoverAndHidesTheSpinner() throws Exception {
        MediaStoreStandIn.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, AlbumCoverViewerActivity.class)
                .putExtra(AlbumCoverViewerActivity.KEY_ALBUM_ID, 1)
                .putExtra(AlbumCoverViewerActivity.KEY_ARTIST, "The Loopbacks")
                .putExtra(AlbumCoverViewerActivity.KEY_ALBUM, "Localhost");
        AlbumCoverViewerActivity viewer = Robolectric.buildActivity(AlbumCoverViewerActivity.class, open).setup().get();
        // 100 ms on the clock let the viewer's first posted work run before the cover view is
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlbumView cover = (AlbumView) viewer.findViewById(R.id.albumcover);
        File art = new File(app.getCacheDir(), "localhost.png");
        try (FileOutputStream out = new FileOutputStream(art)) {
            // A 40 by 40 ARGB PNG at quality 100 is written to the cache directory as an existing
            // cover file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Song withArt = new Song();
        withArt.artist = "The Loopbacks";
        withArt.album = "Localhost";
        withArt.album_art_url = art.getPath();
        cover.setSong(withArt); // found in the cache after the media store's retries
        Song untagged = new Song();
        untagged.title = "Track 01";
        // Set straight after the first song, while its cover may still be loading; the untagged
        // song has only a title.
        cover.setSong(untagged);

        // Sixty rounds of 100 ms, six seconds on the clock, with 10 ms real sleeps so work on
        // other threads can finish and post to the main looper.
        for (int i = 0; i < 60; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // isImageVisible false means the default cover still shows for the untagged song.
        assertFalse("the earlier song's cover came in over the default", cover.isImageVisible());
        assertEquals("loading spinner", View.GONE, viewer.findViewById(R.id.progress_loading).getVisibility());
    }
}
