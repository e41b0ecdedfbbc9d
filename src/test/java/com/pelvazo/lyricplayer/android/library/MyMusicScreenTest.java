package com.pelvazo.lyricplayer.android.library;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My Music, opened in the running app over the device's media store. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicScreenTest {

    @Test
    public void myMusicShowsThePlaylistsArtistsAlbumsAndSongsPages() throws Exception {
        MediaStoreStandIn store = MediaStoreStandIn.install();
        store.addSong("Home Address", "The Loopbacks", "Localhost", "/m/1.mp3");
        store.addSong("Empty Rooms", "Null Set", "Void", "/m/3.mp3");
        try (RunningApp running = new RunningApp()) {
            MainTabbedActivity activity = running.activity;
            activity.getDataCache().getLibraryDataManager().startUpdate();
            RunningApp.settle();

            activity.getScreenNavigator().show(new ViewPagerFragmentMyMusic());
            RunningApp.settle();
            StringBuilder pages = new StringBuilder();
            Fragment artists = null;
            for (int i = 0; i < 6; i++) {
                Fragment page = activity.getSupportFragmentManager().findFragmentByTag("view_page_" + i);
                if (page != null) {
                    pages.append(page.getClass().getSimpleName()).append(' ');
                    if (page instanceof ArtistsListActivity) {
                        artists = page;
                    }
                }
            }
            assertEquals("NoPlaylistFragment ArtistsListActivity AlbumsListActivity SongsListActivity EmptyQueueFragment ",
                    pages.toString());
            ListAdapter rows = ((ListFragment) artists).getListView().getAdapter();
            assertEquals(2 + ((ListFragment) artists).getListView().getHeaderViewsCount(), rows.getCount());
        }
    }
}
