/*
 * Drives the video screens end to end under Robolectric, with the lyric service from
 * stubs/service/seed.txt listening on a free port. Screen tests start the app with
 * NowPlayingScreenTest.startApp, push a fragment through the activity's screen navigator, and call
 * NowPlayingScreenTest.settle after each step before reading views again. Playlist and search
 * tests read XML from a LocalHttpServer whose body each test sets. The parser and input-filter
 * tests call those classes directly, with no activity.
 */
package com.pelvazo.lyricplayer.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.testutil.LocalHttpServer;
import com.pelvazo.common.twapi.parser.YouTubeSearchParser;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.community.SingleLineInputFilter;
import com.pelvazo.lyricplayer.android.community.wikiInputFilter;
import com.pelvazo.lyricplayer.android.common.dialog.NetworkErrorDialog;
import com.pelvazo.lyricplayer.android.common.db.VideoLibraryDB;
import com.pelvazo.lyricplayer.android.player.NowPlayingScreenTest;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.stubs.service.LyricServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The video screens: a video the user kept in the library plays in the device's YouTube app. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @Test
    public void aKeptVideoIsListedAndHandedToYouTube() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
        Application app = RuntimeEnvironment.getApplication();
        YouTubeVideo kept = new YouTubeVideo("The Loopbacks", "Home Address");
        kept.video_id = "yt-home-address";
        kept.video_title = "The Loopbacks - Home Address (live)";
        // Stored before the app starts; the video_id set above is the one the last assertion
        // expects in the started intent's URI.
        VideoLibraryDB.addVideo(app, kept);
        MainTabbedActivity activity = NowPlayingScreenTest.startApp();
        activity.getScreenNavigator().show(new MainVideoActivity());
        NowPlayingScreenTest.settle();

        // The current screen's list fragment is looked up by the tag "fragment". The same lookup
        // after the click is expected to return the library list, so the tag follows whichever
        // screen is shown.
        ListView home = ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment")).getListView();
        // Scans every row and clicks each one whose adapter id is 2, passing its position and that
        // id; getView builds the row view handed to the click.
        for (int i = 0; i < home.getCount(); i++) {
            if (home.getAdapter().getItemId(i) == 2) { // the row of the kept videos
                home.performItemClick(home.getAdapter().getView(i, null, home), i, 2);
            }
        }
        NowPlayingScreenTest.settle();
        ListView library = ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment")).getListView();
        // Exactly one row is expected, because the video added above is the only one this test
        // puts in the library.
        assertEquals(1, library.getCount());
        android.view.View row = library.getAdapter().getView(0, null, library);
        assertEquals("The Loopbacks", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        // The click passes the row's real adapter id, and the screen is expected to start another
        // activity rather than push a fragment.
        library.performItemClick(row, 0, library.getAdapter().getItemId(0));
        NowPlayingScreenTest.settle();
        assertEquals("vnd.youtube://yt-home-address",
                Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        service.stop();
    }

    @Test
    public void anArtistTypedIntoTheSearchIsStillThereAfterALookAtTheKeptVideos() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
        try {
            VideoLibraryDB.addVideo(RuntimeEnvironment.getApplication(), new YouTubeVideo("The Loopbacks", "Home Address"));
            MainTabbedActivity activity = NowPlayingScreenTest.startApp();
            // The fragment instance is kept so that the same screen can be read again after going
            // back.
            MainVideoActivity videos = new MainVideoActivity();
            activity.getScreenNavigator().show(videos);
            NowPlayingScreenTest.settle();
            // Child 0 of the home list is expected to be the row that holds the artist search
            // field.
            ListView home = videos.getListView();
            ((EditText) home.getChildAt(0).findViewById(R.id.text_artist)).setText("The Loopbacks");

            // Unlike the first test, this one clicks the attached child view at position 1
            // directly instead of scanning adapter ids.
            home.performItemClick(home.getChildAt(1), 1, 2); // the row of the kept videos
            NowPlayingScreenTest.settle();
            activity.getScreenNavigator().goBack(activity.getScreenNavigator().getCurrentFragment(), true);
            NowPlayingScreenTest.settle();

            // The list view is fetched again after going back, so the check reads what the
            // fragment shows now and not the view held from before.
            home = videos.getListView();
            assertEquals("The Loopbacks",
                    ((EditText) home.getChildAt(0).findViewById(R.id.text_artist)).getText().toString());
        } finally {
            service.stop();
        }
    }

    @Test
    public void aPlaylistOpenedByItsAddressListsItsVideos() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
        // A second local server, separate from the lyric service, serves the playlist body set
        // below.
        LocalHttpServer playlist = new LocalHttpServer();
        try {
            playlist.contentType = "text/xml";
            playlist.body = "<results><video><title>The Loopbacks - Home Address</title>"
                    + "<searchArtist>The Loopbacks</searchArtist><searchTitle>Home Address</searchTitle>"
                    + "<video_id>yt-home-address</video_id></video></results>";
            MainTabbedActivity activity = NowPlayingScreenTest.startApp();
            Bundle args = new Bundle();
            // The results screen reads its playlist URL from the KEY_URL argument, and the
            // arguments are set before the fragment is shown.
            args.putString(AbsGeneralVideoResultsActivity.KEY_URL, playlist.url("/services/getPlaylistXML?playlistId=p1"));
            GeneralVideoResultsActivity results = new GeneralVideoResultsActivity();
            results.setArguments(args);
            activity.getScreenNavigator().show(results);
            NowPlayingScreenTest.settle();

            assertEquals(1, results.getListView().getCount());
            // List items are common-model YouTubeVideo objects, so the cast reads video_id as
            // parsed from the XML.
            assertEquals("yt-home-address", ((YouTubeVideo) results.getListView().getItemAtPosition(0)).video_id);
        } finally {
            playlist.stop();
            service.stop();
        }
    }

    @Test
    public void aPlaylistWhoseResponseBreaksOffShowsTheNetworkError() throws Exception {
        LyricServiceStandIn service = LyricServiceStandIn.fromSeedFile();
        System.setProperty("pelvazo.service.url", service.start(0));
        LocalHttpServer playlist = new LocalHttpServer();
        try {
            playlist.contentType = "text/xml";
            // The body stops inside a closing tag ("</tit"), so the XML is not well formed after
            // the first video; the only check is that the screen requests a NetworkErrorDialog.
            playlist.body = "<results><video><title>The Loopbacks - Home Address</title>"
                    + "<video_id>yt-home-address</video_id></video><video><title>The Loopbacks - Port Of Call</tit";
            MainTabbedActivity activity = NowPlayingScreenTest.startApp();
            Bundle args = new Bundle();
            args.putString(AbsGeneralVideoResultsActivity.KEY_URL, playlist.url("/services/getPlaylistXML?playlistId=p1"));
            GeneralVideoResultsActivity results = new GeneralVideoResultsActivity();
            results.setArguments(args);
            activity.getScreenNavigator().show(results);
            NowPlayingScreenTest.settle();

            assertTrue(results.getRequestedFragment() instanceof NetworkErrorDialog);
        } finally {
            playlist.stop();
            service.stop();
        }
    }

    @Test
    public void aSecondSearchOnTheSameSearchListsOnlyItsOwnVideos() throws Exception {
        LocalHttpServer feed = new LocalHttpServer();
        try {
            feed.contentType = "text/xml";
            // One YouTubeSearch instance serves both requests, so a list kept over from the first
            // call would show up in the second.
            YouTubeSearch search = new YouTubeSearch();
            feed.body = "<results><video><title>First</title><video_id>yt-first</video_id></video></results>";
            search.getVideos(feed.url("/first"));
            feed.body = "<results><video><title>Second</title><video_id>yt-second</video_id></video></results>";
            // The name is fully qualified because the simple name YouTubeVideo is imported from
            // com.pelvazo.common.model; this video-package class names its id youtube_id.
            com.pelvazo.lyricplayer.android.video.YouTubeVideo[] second = search.getVideos(feed.url("/second"));
            // A length of 1 shows that the first search's video was not carried into the second
            // result.
            assertEquals(1, second.length);
            assertEquals("yt-second", second[0].youtube_id);
        } finally {
            feed.stop();
        }
    }

    @Test
    public void aPlaylistVideoWithoutThumbnailOrArtistTakesNoneFromTheVideoBefore() {
        // Parsed over <item> elements with the hot-playlist names map; the first item has an
        // artist and a thumbnail, and the second has neither.
        YouTubeVideo[] videos = new YouTubeSearchParser().parse("<results>"
                + "<item><title>First</title><artist>The Loopbacks</artist><thumbnail>http://img/1.jpg</thumbnail></item>"
                + "<item><title>Second</title></item></results>", YouTubeSearchParser.cNamesMapHotPlaylists);
        assertEquals(2, videos.length);
        assertEquals("Second", videos[1].video_title);
        assertNull(videos[1].thumb_url);
        assertNull(videos[1].artist);
    }

    @Test
    public void styledTextPastedWithANewlineIntoASearchFieldIsKeptOnOneLine() {
        SpannableString pasted = new SpannableString("Home\nAddress");
        // The bold span makes the source a styled Spanned rather than a plain String.
        pasted.setSpan(new StyleSpan(Typeface.BOLD), 0, pasted.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Called with InputFilter's arguments: the whole source (0 to its length) replacing the
        // empty range 0..0 of an empty destination.
        CharSequence out = new wikiInputFilter().filter(pasted, 0, pasted.length(), new SpannableString(""), 0, 0);
        // The newline is dropped, not turned into a space: "Home\nAddress" becomes "HomeAddress".
        assertEquals("HomeAddress", out.toString());
    }

    @Test
    public void styledTextWithALineBreakPastedIntoASearchFieldBecomesOneLine() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // Appending to the field's Editable runs the field's input filters, so the pasted text
        // goes through SingleLineInputFilter on its way in.
        field.setFilters(new InputFilter[] { new SingleLineInputFilter() });
        SpannableString pasted = new SpannableString("Home\nAddress");
        pasted.setSpan(new StyleSpan(Typeface.BOLD), 0, pasted.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        field.getText().append(pasted);
        assertEquals("HomeAddress", field.getText().toString());
    }
}
