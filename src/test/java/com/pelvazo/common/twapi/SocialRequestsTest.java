/*
 * Covers comments, likes, reshares, the songbox and news feeds, and user search against the
 * fixture's service. Two tests instead feed literal XML straight into NewsFeedParser, without any
 * network call. The songbox helper fetches a viewer's feed and picks out one item by history id;
 * the tests then assert on that item.
 */
package com.pelvazo.common.twapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvazo.common.twapi.model.AutocompleteResponse;
import com.pelvazo.common.twapi.model.NewsFeedResponse;
import com.pelvazo.common.twapi.model.SongboxApiResponse;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.parser.CommentPlayHistoryTask;
import com.pelvazo.common.twapi.parser.NewsFeedParser;
import com.pelvazo.common.twapi.task.AutocompleteTask;
import com.pelvazo.common.twapi.task.NewsFeedTask;
import com.pelvazo.common.twapi.task.NewsTask;
import com.pelvazo.common.twapi.task.ReshareSongTask;
import com.pelvazo.common.twapi.task.SongBoxPlaybacksTask;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Comments, likes, reshares, the songbox and news feeds and user search against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialRequestsTest {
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
     * Returns null when no item has the history id, so callers assert on the result directly.
     */
    private static SongboxListItemInfo songbox(String viewer, String historyId) throws Exception {
        ServiceFixture.Outcome<SongboxApiResponse> feed = new ServiceFixture.Outcome<SongboxApiResponse>();
        new SongBoxPlaybacksTask(feed, ServiceFixture.session(viewer)).execute();
        assertNull(feed.await().error);
        for (SongboxListItemInfo item : feed.data.getData()) {
            if (historyId.equals(item.getHistoryId())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void aCommentAndALikeShowInTheSongboxFeedAndTheOwnersNews() throws Exception {
        TwApi ada = ServiceFixture.session("u-ada");
        CommentPlayHistoryTask comment = new CommentPlayHistoryTask(ada,
                new CommentPlayHistoryRequest(ada, "101", true, true, "Nice one"));
        comment.execute();
        // A result of 0 signals success, where a failed call returns -1.
        assertEquals(Integer.valueOf(0), comment.get(5, TimeUnit.SECONDS));

        SongboxListItemInfo item = songbox("u-ada", "101");
        assertEquals("Port Of Call", item.getTitle());
        assertEquals("Nice one", item.getComments().get(0).getCommentText());
        // The like was made by u-ada, and isLiked is read from u-ada's own view of the feed.
        assertEquals("u-ada", item.getLikes().get(0).getUserUuid());
        assertTrue(item.isLiked());

        ServiceFixture.Outcome<ArrayList<NewsFeedResponse.Base>> news = new ServiceFixture.Outcome<ArrayList<NewsFeedResponse.Base>>();
        NewsTask task = new NewsTask(news, ServiceFixture.session("u-bo"));
        task.setRange(0, 10);
        task.execute();
        assertNull(news.await().error);
        // u-bo owns play 101, so its news holds exactly two entries: the comment first, then the
        // like.
        assertEquals(2, news.data.size());
        assertEquals("Nice one", news.data.get(0).mText);
        assertEquals("u-ada", ((NewsFeedResponse.Like) news.data.get(1)).mUsers.get(0).mUuid);

        // The session-side news task reads the same feed.
        ServiceFixture.Outcome<ArrayList<NewsFeedResponse.Base>> feed = new ServiceFixture.Outcome<ArrayList<NewsFeedResponse.Base>>();
        NewsFeedTask feedTask = new NewsFeedTask(feed, ServiceFixture.session("u-bo"));
        feedTask.setPaging(0, 10);
        feedTask.execute();
        // The two tasks page with different setters. The whole lists are compared with equals.
        assertEquals(news.data, feed.await().data);
    }

    @Test
    public void aGroupedTrendingNewsItemKeepsItsListeners() throws Exception {
        // The parse works on an in-memory stream. A grouped trending message keeps each inner item
        // with its own users.
        ArrayList<NewsFeedResponse.Base> news = new NewsFeedParser().parse(new ByteArrayInputStream((
                "<response><message type=\"trending\" is_group=\"true\" history_id=\"9\"><items>"
                + "<item history_id=\"101\"><user uuid=\"u-ada\">ada</user></item>"
                + "<item history_id=\"102\"><user uuid=\"u-bo\">bo</user></item></items></message></response>")
                .getBytes("UTF-8")), false).getResultData();
        NewsFeedResponse.Trending trending = (NewsFeedResponse.Trending) news.get(0);
        assertEquals(2, trending.mItems.size());
        assertEquals("u-ada", trending.mItems.get(0).mUsers.get(0).mUuid);
        assertEquals("bo", trending.mItems.get(1).mUsers.get(0).mName);
    }

    @Test
    public void aNewsMessageOfAnUnlistedTypeIsReadAsAPlainItem() throws Exception {
        // The "playlist" type is not handled specially. It still yields a plain entry with its
        // history id and timestamp, and parsing goes on to the like that follows.
        ArrayList<NewsFeedResponse.Base> news = new NewsFeedParser().parse(new ByteArrayInputStream((
                "<response><message type=\"playlist\" history_id=\"8\"><user uuid=\"u-cy\">cy</user>"
                + "<timestamp>1700000000</timestamp></message>"
                + "<message type=\"like\" history_id=\"9\"><user uuid=\"u-ada\">ada</user></message></response>")
                .getBytes("UTF-8")), false).getResultData();
        assertEquals(2, news.size());
        assertEquals("8", news.get(0).mHistoryId);
        assertEquals(Long.valueOf(1700000000L), news.get(0).mTimestamp);
        assertEquals("u-ada", ((NewsFeedResponse.Like) news.get(1)).mUsers.get(0).mUuid);
    }

    @Test
    public void aReshareIsCountedAndJoinsTheResharersSongbox() throws Exception {
        ReshareSongTask reshare = new ReshareSongTask(ServiceFixture.session("u-cy"), "101");
        reshare.execute();
        assertTrue(reshare.get(5, TimeUnit.SECONDS).success);

        SongboxListItemInfo item = songbox("u-ada", "101");
        // Play 101 now lists one reshare under its clone-of shares.
        assertEquals(1, item.getResharesInfo().getCloneOfShares().size());
        ServiceFixture.Outcome<SongboxApiResponse> own = new ServiceFixture.Outcome<SongboxApiResponse>();
        new SongBoxPlaybacksTask(own, ServiceFixture.session("u-cy")).execute();
        // The reshared song is the first item in u-cy's own songbox.
        assertEquals("Port Of Call", own.await().data.getData().get(0).getTitle());
    }

    @Test
    public void userSearchFindsHandles() throws Exception {
        ServiceFixture.Outcome<AutocompleteResponse> found = new ServiceFixture.Outcome<AutocompleteResponse>();
        new AutocompleteTask(found, ServiceFixture.session("u-ada"), AutocompleteTask.QueryType.HANDLE, "C").execute();
        // The uppercase query "C" matches the lowercase handle cy, and only that handle.
        assertEquals("[cy]", found.await().data.getHandles().toString());
    }
}
