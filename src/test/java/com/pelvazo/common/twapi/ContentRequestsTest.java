/*
 * Exercises several service features: fetching lyrics and uploading new line timings, scrobbling
 * plays and reading play counts and the trending chart, push settings, the language list, and the
 * lyric sync service. Most tests run against the fixture's seeded service. One test points the
 * host at a LocalHttpServer instead, and the fixture's tearDown clears that setting afterwards.
 * Another test changes the default time zone and restores it in finally. Results are collected
 * either through Outcome.await() or, for tasks returning a value, through get with a 5 second
 * timeout.
 */
package com.pelvazo.common.twapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.common.testutil.LocalHttpServer;
import com.pelvazo.common.twapi.model.Language;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.common.twapi.model.LyricUpdateResult;
import com.pelvazo.common.twapi.model.LyricsRequest;
import com.pelvazo.common.twapi.model.TrendingResult;
import com.pelvazo.common.twapi.parser.RankedPlayCountParser;
import com.pelvazo.common.twapi.request.PushSettingsRequest;
import com.pelvazo.common.twapi.task.GcmPushSettingsTask;
import com.pelvazo.common.twapi.task.GetUserPlayCountTask;
import com.pelvazo.common.twapi.task.LanguageTask;
import com.pelvazo.common.twapi.task.LyricTimeUploadTask;
import com.pelvazo.common.twapi.task.LyricXMLTask;
import com.pelvazo.common.twapi.task.PopularXMLTask;
import com.pelvazo.lyricplayer.android.service.LyricSyncUpdator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Lyrics, charts, play counts and settings against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentRequestsTest {
    private ServiceFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ServiceFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * Only the artist and title are set; the song's other fields keep their defaults.
     */
    private static Song song(String artist, String title) {
        Song song = new Song();
        song.artist = artist;
        song.title = title;
        return song;
    }

    @Test
    public void lyricsComeWithTheirSyncedLinesAndTakeNewTimings() throws Exception {
        ServiceFixture.Outcome<Lyric> lyric = new ServiceFixture.Outcome<Lyric>();
        // The request asks for this song in language "en". The seeded lyrics have three lines,
        // with the second at 4000 ms, in group 1.
        new LyricXMLTask(new LyricsRequest(song("The Loopbacks", "Home Address"), "en"), lyric,
                ServiceFixture.session("u-ada")).execute();
        assertNull(lyric.await().error);
        assertEquals(3, lyric.data.getLines().size());
        assertEquals(4000, lyric.data.getLines().get(1).getPosition());
        assertEquals("one two seven, zero zero one", lyric.data.getLines().get(1).getLyricString());
        assertEquals(1, lyric.data.getGroupId());

        // Synced anew by the user, the lines come back with the new times in a new version.
        SongLyrics synced = new SongLyrics();
        synced.setSong(song("The Loopbacks", "Home Address"));
        // The middle argument is the line's position in milliseconds, as the later check on 5250
        // confirms: the second line moves from 4000 ms to 5250 ms.
        synced.setAllLyrics(new LyricLine[] {new LyricLine(0, 1500, "There's no place like home"),
                new LyricLine(1, 5250, "one two seven, zero zero one")});
        ServiceFixture.Outcome<LyricUpdateResult> upload = new ServiceFixture.Outcome<LyricUpdateResult>();
        new LyricTimeUploadTask(upload, ServiceFixture.session("u-ada"), synced).execute();
        // The upload reports version 2, one past the seeded version. The refetch that follows must
        // show both the new time and that version.
        assertEquals(2, upload.await().data.getLyricVersion());
        ServiceFixture.Outcome<Lyric> again = new ServiceFixture.Outcome<Lyric>();
        new LyricXMLTask(new LyricsRequest(song("The Loopbacks", "Home Address"), "en"), again,
                ServiceFixture.session("u-ada")).execute();
        assertEquals(5250, again.await().data.getLines().get(1).getPosition());
        assertEquals(2, again.data.getVersion());
    }

    @Test
    public void aScrobbledPlayIsCountedAndTheChartsFollowTheLikes() throws Exception {
        TwApi ada = ServiceFixture.signIn("ada@example.test", "lovelace1");
        ScrobbleEvent play = new ScrobbleEvent(null, song("Null Set", "Empty Rooms"), 0, "local", 30, 180000);
        // The play is marked liked before upload so that it enters the trending chart checked
        // below.
        play.like = true;
        // The assert right after the call relies on doUpload having finished and set twobbleId
        // before it returns.
        ScrobbleUploader.doUpload(RuntimeEnvironment.getApplication(), ada, Collections.singletonList(play), ada.getUser(),
                ada.getApiKey(), ada.getApiSecret(), "device-1");
        assertTrue(play.twobbleId != null);

        GetUserPlayCountTask counts = new GetUserPlayCountTask(ada, 10, 0, "u-ada");
        counts.execute(GetUserPlayCountTask.RequestType.SONG);
        // The seeded "Home Address" play count of 3 ranks ahead of the new play's count of 1, so
        // the list is ordered by count, highest first.
        List<RankedPlayCountParser.ResponseHolder> songs = counts.get(5, TimeUnit.SECONDS);
        assertEquals("Home Address", songs.get(0).songTitle);
        assertEquals("3", songs.get(0).playCount);
        assertEquals("Empty Rooms", songs.get(1).songTitle);
        assertEquals("1", songs.get(1).playCount);

        ServiceFixture.Outcome<TrendingResult> chart = new ServiceFixture.Outcome<TrendingResult>();
        PopularXMLTask popular = new PopularXMLTask(chart, ada);
        // With two items per page, only two items come back while totalCount still reports all
        // three. The chart order is seeded history 101 first, then the new liked play.
        popular.setItemsPerPage(2);
        popular.execute();
        assertNull(chart.await().error);
        assertEquals(3, chart.data.totalCount);
        assertEquals("101", chart.data.items.get(0).getHistoryId());
        assertEquals(play.twobbleId, chart.data.items.get(1).getHistoryId());
        assertEquals(2, chart.data.items.size());
    }

    @Test
    public void aLaterPlaysLyricLineIsSentUnderItsOwnIndex() throws Exception {
        LocalHttpServer server = new LocalHttpServer();
        System.setProperty(ServiceHost.PROPERTY, server.url(""));
        ServiceFixture.pointUrls();
        try {
            // The server answers every request with this canned JSON success and keeps the last
            // request body for inspection.
            server.body = "{\"response\":{\"@success\":\"true\",\"details\":{}}}";
            ScrobbleEvent shared = new ScrobbleEvent(null, song("Null Set", "Empty Rooms"), 0, "local", 30, 180000);
            shared.lyrics = "every room is empty";
            TwApi ada = ServiceFixture.session("u-ada");
            ScrobbleUploader.doUpload(RuntimeEnvironment.getApplication(), ada,
                    Arrays.asList(new ScrobbleEvent(null, song("The Loopbacks", "Home Address"), 0, "local", 30, 180000), shared),
                    ada.getUser(), ada.getApiKey(), ada.getApiSecret(), "device-1");
            // Only the second event carries lyrics, and it must be sent as ll[1] (URL-encoded as
            // ll%5B1%5D) with no ll[0]. The index therefore follows the event's position in the
            // uploaded list, not a count of events that have lyrics.
            assertTrue(server.lastBody, server.lastBody.contains("ll%5B1%5D=every+room+is+empty"));
            assertFalse(server.lastBody, server.lastBody.contains("ll%5B0%5D"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPlayOnADeviceOutsideUtcIsTimedInUtcSeconds() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // System.currentTimeMillis is independent of the time zone, so these bounds are UTC
            // epoch seconds. A local Tokyo time would sit 32400 s (9 h) ahead and fall outside the
            // bounds.
            long before = System.currentTimeMillis() / 1000;
            ScrobbleEvent play = new ScrobbleEvent(null, song("Null Set", "Empty Rooms"), 0, "local", 30);
            long after = System.currentTimeMillis() / 1000;
            assertTrue(play.playTime + " not in " + before + ".." + after, play.playTime >= before && play.playTime <= after);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void pushSettingsAreStoredAndLanguagesListed() throws Exception {
        TwApi bo = ServiceFixture.session("u-bo");
        GcmPushSettingsTask.PushSettings settings = new GcmPushSettingsTask.PushSettings();
        settings.likes = GcmPushSettingsTask.PushSettings.FALSE;
        settings.comments = GcmPushSettingsTask.PushSettings.TRUE;
        GcmPushSettingsTask task = new GcmPushSettingsTask(bo);
        task.execute(new PushSettingsRequest(bo, settings, false));
        assertTrue(task.get(5, TimeUnit.SECONDS).success);
        // The pushSettings query goes straight to the service for user u-bo. Its reply lists
        // comments before likes, with the values just stored.
        assertTrue(fixture.service.answer("pushSettings", Collections.singletonMap("tu", "u-bo"))
                .contains("<setting name=\"comments\">true</setting><setting name=\"likes\">false</setting>"));

        ServiceFixture.Outcome<ArrayList<Language>> languages = new ServiceFixture.Outcome<ArrayList<Language>>();
        new LanguageTask(languages, bo).execute();
        assertEquals("en", languages.await().data.get(0).getCode());
    }

    @Test
    public void theLyricSyncServiceStopsOnceItsUploadEnds() throws Exception {
        SongLyrics synced = new SongLyrics();
        synced.setSong(song("The Loopbacks", "Home Address"));
        synced.setAllLyrics(new LyricLine[] {new LyricLine(0, 1500, "There's no place like home")});
        // uploadLyric only records a service start under Robolectric. The test fetches that intent
        // and builds the service from it, then runs one start command.
        LyricSyncUpdator.uploadLyric(RuntimeEnvironment.getApplication(), synced);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        LyricSyncUpdator service = Robolectric.buildService(LyricSyncUpdator.class, started).create()
                .startCommand(0, 1).get();
        // Polls for up to 5 s, idling the main looper so that work posted back to it can run,
        // until the service stops itself.
        for (int i = 0; i < 500 && !Shadows.shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }
}
