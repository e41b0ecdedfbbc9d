package com.pelvazo.lyricplayer.android.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.library.ArtistCursorLoader;
import com.pelvazo.lyricplayer.android.library.ListItemExtraSelectedListener;
import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.android.library.SongsCursorLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The My Music lists: artists and songs from the media store, as the library pages load them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryListAdaptersTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void artistAndSongRowsShowTheStoreAndTheirMenuButtonReportsTheRow() {
        MediaStoreStandIn store = MediaStoreStandIn.install();
        store.addSong("Home Address", "The Loopbacks", "Localhost", "/m/1.mp3");
        // The id returned by addSong is kept to check that the menu listener receives the song id,
        // which here differs from the row position.
        int port = (int) store.addSong("Port Of Call", "The Loopbacks", "Localhost", "/m/2.mp3");
        // The store's "<unknown>" artist is shown with the unknown_artist string rather than the
        // raw value, and it comes at position 0 in the artist list.
        store.addSong("Empty Rooms", "<unknown>", "Void", "/m/3.mp3");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        // Holds the id and position from the last menu click; the anonymous listener can only
        // write into an array held by a final reference.
        final int[] picked = new int[2];
        ListItemExtraSelectedListener menu = new ListItemExtraSelectedListener() {
            public void onExtraButtonClick(View view, int id, int position) {
                picked[0] = id;
                picked[1] = position;
            }
        };

        ArtistListAdapter artists = new ArtistListAdapter(activity, menu, activity.getLayoutInflater(),
                new ArtistCursorLoader(activity, null).loadInBackground());
        list.setAdapter(artists);
        assertEquals(2, artists.getCount());
        View unknown = artists.getView(0, null, list);
        assertEquals(activity.getString(R.string.unknown_artist), text(unknown, R.id.text1));
        View loopbacks = artists.getView(1, null, list);
        assertEquals("The Loopbacks", text(loopbacks, R.id.text1));
        // Two songs on the one album Localhost give the count line "1 album 2 songs".
        assertEquals("1 album 2 songs", text(loopbacks, R.id.text2));

        SongListAdapter songs = new SongListAdapter(activity, -1, -1, -1, menu, activity.getLayoutInflater(),
                new SongsCursorLoader(activity, -1, -1, -1, null).loadInBackground());
        list.setAdapter(songs);
        assertEquals(3, songs.getCount());
        // With the -1 arguments and no filter all three songs are listed, and Port Of Call at
        // position 2 fits alphabetical order by title: Empty Rooms, Home Address, Port Of Call.
        View row = songs.getView(2, null, list);
        assertEquals("Port Of Call", text(row, R.id.text1));
        assertEquals("The Loopbacks", text(row, R.id.text2));
        assertEquals(View.VISIBLE, row.findViewById(R.id.extra_btn).getVisibility());
        row.findViewById(R.id.extra_btn).performClick();
        // The listener receives the store id of Port Of Call and the row position 2, two separate
        // values.
        assertEquals(port, picked[0]);
        assertEquals(2, picked[1]);

        // without a menu listener the button keeps its room but does not show
        SongListAdapter plain = new SongListAdapter(activity, -1, -1, -1, null, activity.getLayoutInflater(),
                new SongsCursorLoader(activity, -1, -1, -1, "rooms").loadInBackground());
        // The lower-case "rooms" matches only the title Empty Rooms, so the filter ignores case.
        assertEquals(1, plain.getCount());
        assertEquals(View.INVISIBLE, plain.getView(0, null, list).findViewById(R.id.extra_btn).getVisibility());
    }

    @Test
    public void playQueueRowsAreFilledFromTheStoreAndTheCurrentSongIsMarked() throws Exception {
        MediaStoreStandIn store = MediaStoreStandIn.install();
        int home = (int) store.addSong("Home Address", "The Loopbacks", "Localhost", "/m/1.mp3");
        int empty = (int) store.addSong("Empty Rooms", "Null Set", "Void", "/m/3.mp3");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        // The queue is built from song ids in play order, empty then home, so position 1 is Home
        // Address.
        PlayQueueListAdapter queue = new PlayQueueListAdapter(activity, new int[] {empty, home}, null,
                activity.getLayoutInflater());
        list.setAdapter(queue);
        // Position 1 is marked as playing before the titles have loaded.
        queue.setPlayingSongPosition(1);
        assertEquals(2, queue.getCount());
        // the titles are read from the store in the background
        for (int i = 0; i < 100 && queue.getItem(1) == null; i++) {
            // Up to 100 polls of 20 ms, about two seconds, until item 1 is non-null, idling the
            // main looper so work posted to it can run.
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        View first = queue.getView(0, null, list);
        assertEquals("Empty Rooms", text(first, R.id.text1));
        assertEquals("Null Set", text(first, R.id.text2));
        // Only the playing row shows img_playing; the others use INVISIBLE.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.img_playing).getVisibility());
        View playing = queue.getView(1, null, list);
        assertEquals("Home Address", text(playing, R.id.text1));
        assertEquals(View.VISIBLE, playing.findViewById(R.id.img_playing).getVisibility());
    }
}
