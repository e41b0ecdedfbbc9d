package com.pelvazo.lyricplayer.android.common.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.android.service.AlbumArtDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The album covers grid and the cover viewer it opens, each started from its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class AlbumArtScreensTest {

    @Test
    public void theGridListsTheAlbumsAndATapOpensTheCoverOfThatAlbum() {
        MediaStoreStandIn store = MediaStoreStandIn.install();
        long song = store.addSong("Home Address", "The Loopbacks", "Localhost", "/m/1.mp3");
        store.addSong("Empty Rooms", "Null Set", "Void", "/m/2.mp3");
        int albumId = (int) store.albumIdOf(song);
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AlbumArtDownloader.class),
                Robolectric.buildService(AlbumArtDownloader.class).create().get().onBind(new Intent()));

        AlbumArtManagerActivity grid = Robolectric.buildActivity(AlbumArtManagerActivity.class,
                new Intent(app, AlbumArtManagerActivity.class)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        GridView albums = (GridView) grid.findViewById(R.id.grid);
        assertEquals(2, albums.getAdapter().getCount());
        int position = albums.getAdapter().getItemId(0) == albumId ? 0 : 1;
        albums.performItemClick(null, position, albumId);

        Intent opened = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals(AlbumCoverViewerActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<AlbumCoverViewerActivity> viewer =
                Robolectric.buildActivity(AlbumCoverViewerActivity.class, opened).setup();
        assertEquals("The Loopbacks\nLocalhost",
                ((TextView) viewer.get().findViewById(R.id.text1)).getText().toString());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(viewer.get()).getResultCode());
        assertEquals(albumId, Shadows.shadowOf(viewer.get()).getResultIntent()
                .getIntExtra(AlbumCoverViewerActivity.KEY_ALBUM_ID, 0));
    }
}
