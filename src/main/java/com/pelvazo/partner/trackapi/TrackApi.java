/*
 * Runs the two 7digital requests the player uses: a track search that returns SongInfo entries and
 * a preview lookup that returns one URL. Each method builds its parameter list and lets
 * buildNonSignedUrl add pageSize and encode it. It then executes a GET on the shared HTTP client
 * and hands the response body to SearchResultParser or PreviewParser. Every failure is logged and
 * turned into a null result, and the response is always handed to consumeResponse afterwards.
 */
package com.pelvazo.partner.trackapi;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.Pair;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.model.SongInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * This class encapsulates the functionality of the 7digital API for searching tracks and retrieving a song's preview
 * url.
 */
public final class TrackApi extends AbsApiHandler {

    /**
     * Performs a 7digital track search.
     * 
     * @param artist
     *            The name of the artist.
     * @param release
     *            The name of the release or null if unknown. It is appended to the search query when present.
     * @param title
     *            The title of the track.
     * @return The parsed result or null in case of an Exception or a missing artist or title.
     */
    public static List<SongInfo> searchTracks(String artist, String release, String title) {

        // Stays null when artist or title is empty, since no request is made in that case.
        List<SongInfo> result = null;
        if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(title)) {
            HttpResponse response = null;
            try {
                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                // Artist, title and, if given, release are joined with spaces: artist "Adele",
                // title "Hello" and release "25" give "Adele Hello 25".
                String q = new StringBuilder(artist).append(" ").append(title).toString();
                if (StringUtils.isNotEmpty(release)) {
                    q = new StringBuilder(q).append(" ").append(release).toString();
                }
                params.add(new Pair<String, String>("q", q));
                params.add(new Pair<String, String>("oauth_consumer_key", "YOUR_7DIGITAL_CONSUMER_KEY"));
                String url = buildNonSignedUrl("http://api.7digital.com/1.2/track/search", params);

                Log.debugTagged("LyricApp", "Url = " + url);

                // Execute url.
                HttpGet get = new HttpGet(url);
                // If execute throws, response is still null when the finally block runs.
                response = HttpUtils.getSharedClient().execute(get);

                // Parse result.
                result = SearchResultParser.parse(response.getEntity().getContent());
            } catch (Exception e) {
                Log.debugTagged("LyricApp", "Artist.search() exception: " + e.getMessage());
            } finally {
                HttpUtils.consumeResponse(response);
            }
        }

        return result;
    }

    /**
     * Performs a track/preview request to the 7digital API.
     * 
     * @param trackId
     *            The 7digital track id to be queried.
     * @return The URL or null in case nothing was found.
     */
    public static String fetchPreviewUrl(CharSequence trackId) {
        // Null when trackId is empty, when any step throws, or when the reply holds no url
        // element.
        String result = null;
        if (!TextUtils.isEmpty(trackId)) {
            HttpResponse response = null;
            try {
                // Assemble URL.
                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                params.add(new Pair<String, String>("trackId", trackId.toString()));
                // redirect is sent as the string "false", and the reply body is then read as XML
                // by PreviewParser for its url element.
                params.add(new Pair<String, String>("redirect", Boolean.toString(false)));
                params.add(new Pair<String, String>("oauth_consumer_key", "YOUR_7DIGITAL_CONSUMER_KEY"));
                String url = buildNonSignedUrl("http://api.7digital.com/1.2/track/preview", params);

                Log.debugTagged("LyricApp", "Url = " + url);

                // Execute url.
                HttpGet get = new HttpGet(url);
                response = HttpUtils.getSharedClient().execute(get);

                // Parse result.
                result = PreviewParser.parsePreviewUrl(response.getEntity().getContent());
            } catch (Exception e) {
                Log.debugTagged("LyricApp", "Artist.search() exception: " + e.getMessage());
            } finally {
                HttpUtils.consumeResponse(response);
            }
        }

        return result;
    }

}
