/*
 * Runs one YouTube video lookup on its own thread and reports a status back through a Handler. run
 * picks the lookup from the inputs it finds set: a video id first, then a query for hot playlists,
 * then an artist and title search, and otherwise the top-50 cache. The array found is kept for
 * getResults. The status is posted to the listener through SearchResultNotifier; with no listener,
 * notifyPending marks it undelivered. The setters must be called before startSearch, because the
 * thread reads the fields only once it runs.
 */
package com.pelvazo.lyricplayer.android.video;

import android.content.Context;
import android.os.Handler;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.YouTubeSearchService;
import com.pelvazo.common.twapi.request.YouTubeSearchRequest;

import java.io.IOException;
import java.util.ArrayList;

public final class YouTubeVideoSearchThread extends Thread {

    /**
     * STATUS_ERROR is 1 << 1 = 2, so the three codes are 1, 2 and 3.
     */
    public static int STATUS_OK = 1;
    public static int STATUS_ERROR = STATUS_OK << 1;
    public static int STATUS_EMPTY = 3;
    private YouTubeVideo[] results;
    private Context context;
    private UserSession2 service;
    private String title, artist, videoId;

    /**
     * Caps the artist and title search; resetMaxResults restores this starting value of 10.
     */
    private int maxResults = 10;
    private int page = 1;
    private boolean localOnly = false;

    private String query, trackTitle;

    /**
     * The Handler is created with the thread object, so it posts to the looper of the constructing
     * thread, which must have one. Notifications therefore run on that thread, not on this search
     * thread.
     */
    private Handler handler = new Handler();
    SearchResultListener listener;
    private boolean running = false, notifyPending = false;

    /**
     * Holds the last reported status; SearchResultNotifier reads it when it runs on the handler's
     * thread.
     */
    int status;

    public YouTubeVideoSearchThread(
            Context context,
            UserSession2 service) {
        this.context = context;
        this.service = service;
    }

    public final void setArtist(String artist) {
        this.artist = artist;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void resetMaxResults() {
        this.maxResults = 10;
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    public final void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Synchronized with notifyStatus, so a report either sees this listener or the previous one,
     * never a half-set state.
     */
    public final synchronized void setListener(SearchResultListener listener) {
        this.listener = listener;
        if (listener != null && notifyPending) {
            handler.post(new SearchResultNotifier(this));
            this.notifyPending = false;
        }
    }

    /**
     * running is set before start so it reads true at once. Thread.start works only once, so a
     * second startSearch on the same object throws IllegalThreadStateException.
     */
    public final void startSearch() {
        running = true;
        this.start();
    }

    /**
     * Returns null before the search finishes, when nothing was found, or when the artist and
     * title search threw.
     */
    public final YouTubeVideo[] getResults() {
        return results;
    }

    @Override
    public final void run() {
        running = true;
        YouTubeSearchService youtubeSearchService = new YouTubeSearchService(service);
        try {
            // The branches are tested in this order, so a video id wins over a query, and a query
            // wins over artist and title.
            if (StringUtils.isNotEmpty(videoId)) {
                this.results = youtubeSearchService.searchYouTube(videoId);
            } else if (StringUtils.isNotEmpty(query)) {
                results = youtubeSearchService.fetchHotPlaylists(query);
            } else if (!this.localOnly) {
                try {
                    YouTubeSearchRequest request = new YouTubeSearchRequest(service);

                    ArrayList<YouTubeVideo> result = request.searchVideos(artist, title, maxResults);

                    if (result != null && !result.isEmpty()) {
                        this.results = new YouTubeVideo[result.size()];
                        result.toArray(this.results);
                    } else {
                        // An empty list is stored as null, so the status check below treats it
                        // like no result.
                        this.results = null;
                    }
                } catch (Exception he) {
                    // A failed artist and title search is logged, results stays null, and
                    // STATUS_ERROR is sent.
                    Log.verboseWithThrowable("Failed to search youtube video", he);
                    notifyStatus(STATUS_ERROR);
                    return;
                }
            } else {
                new YouTubeSearchService(service).cacheTop50(context, page, trackTitle);

                this.results = YouTubeSearchService.readTop50Cache(context, page, trackTitle);
            }

            // Notify the listener of the result
            notifyStatus((results != null && results.length > 0) ? STATUS_OK : STATUS_EMPTY);

        } catch (CommunicationException e) {
            // CommunicationException and IOException from the other branches report STATUS_ERROR.
            // Other runtime exceptions leave run without sending any status.
            notifyStatus(STATUS_ERROR);
        } catch (IOException e) {
            notifyStatus(STATUS_ERROR);
        } finally {
            // running is cleared on every exit path, including an exception.
            running = false;
        }
    }

    /**
     * With a listener, the status is posted to run later on the handler's thread and notifyPending
     * is cleared. Without one, the status is only stored and notifyPending records that it was not
     * delivered.
     */
    private synchronized void notifyStatus(int status) {
        this.status = status;
        if (listener != null) {
            handler.post(new SearchResultNotifier(this));
            this.notifyPending = false;
        } else {
            this.notifyPending = true;
        }
    }
}
