/*
 * Saves two favourite stations through the app's station store, builds the stations adapter over
 * the favourites read back, and checks one row's text, its menu button and the name filter. The
 * order of stored favourites is not assumed, so the test first finds the position of Jazz Loop.
 * Filtering runs asynchronously and reports its count through a listener, which the test polls
 * while idling the main looper.
 */
package com.pelvazo.lyricplayer.android.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The radio favourites list: stations kept by the app, one row each, narrowed by a typed name. */
@RunWith(RobolectricTestRunner.class)
public class ShoutCastStationsAdapterTest {

    private static ShoutCastStation station(String name) {
        ShoutCastStation s = new ShoutCastStation();
        s.name = name;
        s.tune_url = "http://127.0.0.1/" + name;
        // A bit rate of 128 becomes the text "128 " followed by the kbps string in the row.
        s.bitrate = "128";
        return s;
    }

    @Test
    public void favouriteStationsFillTheListAndAFilterNarrowsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShoutCastData.addStation(activity, station("Jazz Loop"), true, false);
        ShoutCastData.addStation(activity, station("Rock Port"), true, false);

        // Starts at -1, a position no row can have, so a click that never reaches the listener is
        // caught.
        final int[] menuFor = {-1};
        ShoutCastStationsAdapter adapter = new ShoutCastStationsAdapter(activity, activity.getLayoutInflater(),
                ShoutCastData.getFavorites(activity), new ShoutCastStationsAdapter.ContextMenuButtonCilckListener() {
                    public void onClick(View btn, int pos) {
                        menuFor[0] = pos;
                    }
                });
        ListView list = new ListView(activity);
        activity.setContentView(list);
        list.setAdapter(adapter);
        assertEquals(2, adapter.getCount());

        int jazz = "Jazz Loop".equals(((ShoutCastStation) adapter.getItem(0)).name) ? 0 : 1;
        View row = adapter.getView(jazz, null, list);
        assertEquals("Jazz Loop", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        // The second text line is hidden for this station.
        assertEquals(View.GONE, row.findViewById(R.id.text2).getVisibility());
        // the store keeps no listener count, so a favourite shows its bit rate alone
        assertEquals("128 " + activity.getString(R.string.kbps),
                ((TextView) row.findViewById(R.id.text3)).getText().toString());
        // The menu button reports the row's own position, compared with the position found for
        // Jazz Loop.
        row.findViewById(R.id.btn_item_menu).performClick();
        assertEquals(jazz, menuFor[0]);

        final int[] filtered = {-1};
        // The lower-case "rock" still matches "Rock Port", so the filter ignores case.
        adapter.getFilter().filter("rock", new android.widget.Filter.FilterListener() {
            public void onFilterComplete(int count) {
                filtered[0] = count;
            }
        });
        // -1 means the filter has not completed; up to 100 polls of 20 ms wait for the count.
        for (int i = 0; i < 100 && filtered[0] < 0; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, filtered[0]);
        // Position 0 now returns the only remaining station, so getItem reads the filtered list
        // and not the original one.
        assertEquals("Rock Port", ((ShoutCastStation) adapter.getItem(0)).name);
    }
}
