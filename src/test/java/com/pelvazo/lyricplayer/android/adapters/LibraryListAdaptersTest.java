package com.pelvazo.lyricplayer.android.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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
        int port = (int) store.addSong("Port Of Call", "The Loopbacks", "Localhost", "/m/2.mp3");
        store.addSong("Empty Rooms", "<unknown>", "Void", "/m/3.mp3");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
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
        assertEquals(activity.getResources().getQuantityString(R.plurals.N_albums, 1, 1) + " "
                + activity.getResources().getQuantityString(R.plurals.N_songs, 2, 2), text(loopbacks, R.id.text2));

        SongListAdapter songs = new SongListAdapter(activity, -1, -1, -1, menu, activity.getLayoutInflater(),
                new SongsCursorLoader(activity, -1, -1, -1, null).loadInBackground());
        list.setAdapter(songs);
        assertEquals(3, songs.getCount());
        View row = songs.getView(2, null, list);
        assertEquals("Port Of Call", text(row, R.id.text1));
        assertEquals("The Loopbacks", text(row, R.id.text2));
        assertEquals(View.VISIBLE, row.findViewById(R.id.extra_btn).getVisibility());
        row.findViewById(R.id.extra_btn).performClick();
        assertEquals(port, picked[0]);
        assertEquals(2, picked[1]);

        // without a menu listener the button keeps its room but does not show
        SongListAdapter plain = new SongListAdapter(activity, -1, -1, -1, null, activity.getLayoutInflater(),
                new SongsCursorLoader(activity, -1, -1, -1, "rooms").loadInBackground());
        assertEquals(1, plain.getCount());
        assertEquals(View.INVISIBLE, plain.getView(0, null, list).findViewById(R.id.extra_btn).getVisibility());
    }
}
