/*
 * Tests search inside a running app and, separately, the catalogue reply parser. The first test
 * installs MediaStoreStandIn with one local song and feeds a SEARCH intent through TWUriParser. It
 * reads every row of the resulting list fragment as a title plus any visible subtitle, compares
 * the rows sorted, then presses Back and expects the dashboard pager. The second test parses a
 * fixed XML reply with one artist and one track and expects both to be kept.
 */
package com.pelvazo.lyricplayer.android.search;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.common.TWUriParser;
import com.pelvazo.lyricplayer.android.home.ViewPagerFragmentDashboard;
import com.pelvazo.lyricplayer.android.library.MediaStoreStandIn;
import com.pelvazo.lyricplayer.android.library.RunningApp;
import com.pelvazo.lyricplayer.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The search box's query, handled as the app handles a SEARCH intent: catalogue results from the service. */
@RunWith(RobolectricTestRunner.class)
public class CatSearchScreenTest {

    @Test
    public void aSearchListsTheCatalogueAndLocalMatchesUnderTheirHeaders() throws Exception {
        MediaStoreStandIn.install().addSong("Home Address", "The Loopbacks", "Localhost", "/m/1.mp3");
        try (RunningApp running = new RunningApp()) {
            Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(TWUriParser.URI_PARAM_QUERY, "home");
            new TWUriParser(running.activity, search).parseIncomingIntent();
            RunningApp.settle();
            // The current fragment is cast to ListFragment, so if search opens a screen of another
            // type this throws ClassCastException.
            ListView list = ((ListFragment) running.activity.getScreenNavigator().getCurrentFragment()).getListView();
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row view is built fresh with a null convertView; headers come from the same
                // adapter, which is why 'Local files', 'Lyrics' and 'Tracks' appear among the
                // rows.
                View row = list.getAdapter().getView(i, null, list);
                TextView sub = (TextView) row.findViewById(R.id.sub_text);
                // A row reads as its title, followed by ' / ' and the subtitle only when the
                // subtitle is visible, so a header gives just its title.
                rows.add(((TextView) row.findViewById(R.id.title_text)).getText()
                        + (sub.getVisibility() == View.VISIBLE ? " / " + sub.getText() : ""));
            }
            // Sorting makes the check independent of the order in which catalogue and local
            // results arrive; the expected string is the sorted list's toString.
            Collections.sort(rows);
            assertEquals("[Home Address / The Loopbacks, Home Address / The Loopbacks, Home Address / on Localhost by The Loopbacks,"
                    + " Local files, Lyrics, Tracks]", rows.toString());

            // Back goes straight to onKeyDown as a down event, and settling lets the navigator
            // finish popping before the pager is checked.
            running.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            RunningApp.settle();
            assertEquals(ViewPagerFragmentDashboard.class, running.activity.getScreenNavigator().getCurrentViewPager().getClass());
        }
    }

    @Test
    public void anArtistWithoutAScoreKeepsTheWholeReply() throws Exception {
        String reply = "<response success=\"true\"><artists hasMore=\"false\"><artist id=\"The Loopbacks\" playcount=\"0\">"
                + "<name>The Loopbacks</name></artist></artists><tracks hasMore=\"false\"><track><title id=\"1\">Home Address</title>"
                + "<artist>The Loopbacks</artist></track></tracks></response>";
        CatSearchParser parser = new CatSearchParser();
        parser.parse(new ByteArrayInputStream(reply.getBytes("UTF-8")), false);
        // The artist has playcount 0, and a count of 2 shows it is kept next to the track rather
        // than dropped.
        assertEquals(2, parser.getResultData().getAllResults().size());
    }
}
