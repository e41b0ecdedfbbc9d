/*
 * Drives the My Music pager inside the running main activity over songs added through
 * MediaStoreStandIn. The tests check which pages it builds and their row counts, and carry a
 * playlist through create, rename, empty and delete via row menus and dialogs. They also open an
 * album from its row, drag the albums fast-scroll thumb, and tap an option on the empty-library
 * page. Pages are looked up by the fragment tag "view_page_" plus their index. After each step,
 * RunningApp.settle() runs posted work so that loaders and dialogs have finished before anything
 * is read. Each RunningApp sits in try-with-resources, so its service stops even when an assertion
 * fails.
 */
package com.pelvazo.lyricplayer.android.library;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.view.FastScrollView;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.DialogSelectPlaylist;
import com.pelvazo.lyricplayer.android.player.NowPlayingScreenTest;
import com.pelvazo.lyricplayer.android.player.module.NoMusicFragment;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.lyricplayer.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * My Music, opened in the running app over the device's media store, and a playlist made and
 * changed through its rows' menus and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicScreenTest {

    @Test
    public void myMusicShowsThePlaylistsArtistsAlbumsAndSongsPages() throws Exception {
        MediaStoreStandIn store = MediaStoreStandIn.install();
        store.addSong("Home Address", "The Loopbacks", "Localhost", "/m/1.mp3");
        store.addSong("Empty Rooms", "Null Set", "Void", "/m/3.mp3");
        // Set before RunningApp launches the activity, so the state is in place when the pages are
        // first built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Done before the app starts; the queue page's count of 2 below relies on the service
        // having queued the two songs.
        NowPlayingScreenTest.bindPlayerService();
        try (RunningApp running = new RunningApp()) {
            MainTabbedActivity activity = running.activity;

            activity.getScreenNavigator().show(new ViewPagerFragmentMyMusic());
            RunningApp.settle();
            StringBuilder pages = new StringBuilder();
            Fragment artists = null;
            Fragment queue = null;
            // Tags view_page_0 through view_page_5 are tried, and missing ones are skipped. The
            // string therefore lists only existing pages in tag order, each followed by a space,
            // which is why the expected value ends in one.
            for (int i = 0; i < 6; i++) {
                Fragment page = activity.getSupportFragmentManager().findFragmentByTag("view_page_" + i);
                if (page != null) {
                    pages.append(page.getClass().getSimpleName()).append(' ');
                    if (page instanceof ArtistsListActivity) {
                        artists = page;
                    } else if (page instanceof PlayQueueListActivity) {
                        queue = page;
                    }
                }
            }
            // the service queued the device's songs at start, so the play queue page shows them
            assertEquals("NoPlaylistFragment ArtistsListActivity AlbumsListActivity SongsListActivity PlayQueueListActivity ",
                    pages.toString());
            // Two artists plus the list's header rows make up the adapter count. The queue count
            // is compared with a bare 2, so any header or footer there would fail the check.
            ListAdapter rows = ((ListFragment) artists).getListView().getAdapter();
            assertEquals(2 + ((ListFragment) artists).getListView().getHeaderViewsCount(), rows.getCount());
            assertEquals(2, ((ListFragment) queue).getListView().getAdapter().getCount());
        }
    }

    /** Types a name into the open playlist name dialog and confirms it. */
    private static void enterName(MainTabbedActivity activity, String name) throws InterruptedException {
        // Assumes the current dialog is a DialogFragment wrapping an AlertDialog that holds an
        // EditText with id R.id.text. The settle after the click lets the saved name reach the
        // store before the next query.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getScreenNavigator().getCurrentDialog()).getDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningApp.settle();
    }

    /**
     * For each playlist, the third id argument to getSongs is the playlist's _id, which yields
     * that playlist's songs. The results are joined as "name:count" with no separator. One
     * playlist "Road trip" holding one song gives "Road trip:1"; no playlists give "".
     */
    private static String playlists(MainTabbedActivity activity) {
        Cursor c = new PlaylistCursorLoader(activity, null).loadInBackground();
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            Cursor songs = MediaCursorFetcher.getSongs(activity, -1, -1, c.getInt(c.getColumnIndexOrThrow("_id")), null);
            b.append(c.getString(c.getColumnIndexOrThrow("name"))).append(':').append(songs.getCount());
            songs.close();
        }
        c.close();
        return b.toString();
    }

    @Test
    public void aPlaylistIsCreatedFilledRenamedEmptiedAndDeletedFromTheRowMenus() throws Exception {
        MediaStoreStandIn store = MediaStoreStandIn.install();
        int home = (int) store.addSong("Home Address", "The Loopbacks", "Localhost", "/m/1.mp3");
        try (RunningApp running = new RunningApp()) {
            MainTabbedActivity activity = running.activity;
            ScreenNavigator navigator = activity.getScreenNavigator();
            navigator.show(new ViewPagerFragmentMyMusic());
            RunningApp.settle();
            // view_page_3 is the songs page, the fourth in the order the first test asserts.
            SongsListActivity songs = (SongsListActivity) activity.getSupportFragmentManager().findFragmentByTag("view_page_3");

            // The row id passed is the id addSong returned, so the menu actions apply to that
            // song.
            songs.showContextMenu(songs.getListView(), home, 0);
            songs.onTwMenuItemClicked(ContextListActivity.MENU_ADD_PLAYLIST);
            RunningApp.settle();
            DialogSelectPlaylist select = (DialogSelectPlaylist) navigator.getCurrentDialog();
            // Item 0 of the select-playlist dialog leads to the name dialog for a new playlist.
            // The song ends up in it, as "Road trip:1" confirms.
            select.onClick(select.getDialog(), 0);
            RunningApp.settle();
            enterName(activity, "Road trip");
            assertEquals("Road trip:1", playlists(activity));

            // Below the header rows, the first row is the new playlist. Its row id is the playlist
            // id that the rename, open and delete steps all reuse.
            PlaylistListActivity lists = (PlaylistListActivity) activity.getSupportFragmentManager().findFragmentByTag("view_page_0");
            int first = lists.getListView().getHeaderViewsCount();
            int playlist = (int) lists.getListView().getItemIdAtPosition(first);
            lists.showContextMenu(lists.getListView(), playlist, 0);
            lists.onTwMenuItemClicked(ContextListActivity.MENU_RENAME_PLAYLIST);
            RunningApp.settle();
            enterName(activity, "Night drive");
            assertEquals("Night drive:1", playlists(activity));

            // Tapping the playlist row makes its songs list the navigator's current fragment. No
            // settle follows the removal, so the song must be gone from the store by the time
            // onTwMenuItemClicked returns.
            lists.onItemClick(lists.getListView(), null, first, playlist);
            RunningApp.settle();
            SongsListActivity members = (SongsListActivity) navigator.getCurrentFragment();
            members.showContextMenu(members.getListView(), home, 0);
            members.onTwMenuItemClicked(ContextListActivity.MENU_DELETE_SONG_FROM_PLAYLIST);
            assertEquals("Night drive:0", playlists(activity));

            // Showing My Music again rebuilds the pages, so the playlist page is looked up anew
            // instead of reusing the old reference.
            navigator.show(new ViewPagerFragmentMyMusic());
            RunningApp.settle();
            lists = (PlaylistListActivity) activity.getSupportFragmentManager().findFragmentByTag("view_page_0");
            lists.showContextMenu(lists.getListView(), playlist, 0);
            // Deleting asks for confirmation first; the alert's positive button confirms it, after
            // which no playlists remain and the string is "".
            lists.onTwMenuItemClicked(ContextListActivity.MENU_DELETE_PLAYLIST);
            RunningApp.settle();
            ((AlertDialog) ((DialogFragment) navigator.getCurrentDialog()).getDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            RunningApp.settle();
            assertEquals("", playlists(activity));
        }
    }

    @Test
    public void tappingTheFirstAlbumRowBelowTheHeaderOpensThatAlbum() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreStandIn store = MediaStoreStandIn.install();
        store.addSong("Home Address", "The Loopbacks", "Localhost", "/m/1.mp3");
        store.addSong("Empty Rooms", "Null Set", "Void", "/m/3.mp3");
        try (RunningApp running = new RunningApp()) {
            MainTabbedActivity activity = running.activity;
            activity.getScreenNavigator().show(new ViewPagerFragmentMyMusic());
            RunningApp.settle();
            AlbumsListActivity albums = (AlbumsListActivity) activity.getSupportFragmentManager().findFragmentByTag("view_page_2");
            ListView list = albums.getListView();
            // Positions below getHeaderViewsCount are header rows, so "first" is the first album.
            // getItemAtPosition returns the cursor at that row, and the album name is read from it
            // before the click.
            int first = list.getHeaderViewsCount();
            Cursor row = (Cursor) list.getItemAtPosition(first);
            String album = row.getString(row.getColumnIndexOrThrow("album"));
            albums.onItemClick(list, null, first, list.getItemIdAtPosition(first));
            RunningApp.settle();
            // The opened songs screen must carry the tapped row's album name under KEY_ALBUM.
            assertEquals(album, activity.getScreenNavigator().getCurrentFragment().getArguments().getString(SongsListActivity.KEY_ALBUM));
        }
    }

    @Test
    public void draggingTheAlbumsFastScrollThumbHalfwayShowsTheAlbumHalfwayDownTheList() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreStandIn store = MediaStoreStandIn.install();
        // Forty songs, each on its own album "Album 10" to "Album 49". Two-digit numbers keep text
        // order the same as numeric order.
        for (int i = 10; i < 50; i++) {
            store.addSong("Song " + i, "Artist " + i, "Album " + i, "/m/" + i + ".mp3");
        }
        try (RunningApp running = new RunningApp()) {
            MainTabbedActivity activity = running.activity;
            activity.getScreenNavigator().show(new ViewPagerFragmentMyMusic());
            RunningApp.settle();
            ListFragment albums = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("view_page_2");
            ListView list = albums.getListView();
            FastScrollView scroller = (FastScrollView) albums.getView().findViewById(R.id.fast_scroll);
            assertEquals(1, list.getHeaderViewsCount()); // "shuffle all songs"
            // Subtracting the one header row leaves the album rows, which is 40 for the songs
            // above.
            int albumCount = list.getAdapter().getCount() - 1;

            long t = SystemClock.uptimeMillis();
            // Touches two pixels in from the right edge. The thumb is 48 dp converted to pixels by
            // the screen density, and the track is the height the thumb can travel.
            float x = scroller.getWidth() - 2;
            int thumb = (int) (48 * activity.getResources().getDisplayMetrics().density);
            int track = scroller.getHeight() - thumb;
            // DOWN at y 2 grabs the thumb at the top. MOVE and UP at track/2 + thumb/2 then put
            // the thumb's centre halfway along its travel. For example, a height of 800 at density
            // 1 gives thumb 48, track 752 and y 400.
            scroller.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 2, 0));
            scroller.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, track / 2 + thumb / 2, 0));
            // With track 752 and 40 albums, the expected top album index is (int)(376 / 752 * 40)
            // = 20, counted below the header.
            scroller.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, track / 2 + thumb / 2, 0));
            RunningApp.settle();
            // the thumb halfway down its track puts the album that far down the albums at the top
            assertEquals("album at the top", (int) ((float) (track / 2) / track * albumCount),
                    list.getFirstVisiblePosition() - list.getHeaderViewsCount());
        }
    }

    @Test
    public void browsing7digitalFromAnEmptyLibraryOnADeviceWithoutAStoreAppSaysSo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No songs are added, so the library is empty and the pager holds a NoMusicFragment page.
        MediaStoreStandIn.install();
        try (RunningApp running = new RunningApp()) {
            MainTabbedActivity activity = running.activity;
            activity.getScreenNavigator().show(new ViewPagerFragmentMyMusic());
            RunningApp.settle();
            NoMusicFragment noMusic = null;
            for (int i = 0; i < 6; i++) {
                Fragment page = activity.getSupportFragmentManager().findFragmentByTag("view_page_" + i);
                if (page instanceof NoMusicFragment) {
                    noMusic = (NoMusicFragment) page;
                }
            }
            // the device can start no market app: the option says so instead of closing the app
            Shadows.shadowOf(running.app).checkActivities(true);
            // The last row of the no-music list is the option tapped. Its view is built fresh from
            // the adapter for performItemClick.
            ListView list = noMusic.getListView();
            int last = list.getCount() - 1;
            list.performItemClick(list.getAdapter().getView(last, null, list), last, list.getItemIdAtPosition(last));
            RunningApp.settle();
            // With activity checks on, the tap must end in a toast with the market_not_found text
            // instead of a crash.
            assertEquals(activity.getString(R.string.market_not_found), ShadowToast.getTextOfLatestToast());
        }
    }
}
