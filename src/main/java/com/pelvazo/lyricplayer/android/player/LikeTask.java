/*
 * Sends a like for one song to the social sharing API and reports the outcome to a listener.
 * onPreExecute captures the OAuth consumer and, when profiling is on, a profiler. doInBackground
 * then opens a scrobble event and looks for an existing twobble id. It posts either that id or the
 * song's full details, plus the like flag, as a signed POST. A successful parse clears the error
 * flag, and the returned twobble id is written back to the scrobble queue and, if the song is
 * still playing, to the playback service. onPostExecute reads the flag to choose the listener
 * callback.
 */
package com.pelvazo.lyricplayer.android.player;

import android.content.Context;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.oauth.AbsOAuthConsumer;
import com.pelvazo.common.twapi.ApiProfiler;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.ScrobbleEvent;
import com.pelvazo.common.twapi.ScrobbleQueue;
import com.pelvazo.common.twapi.SecureUrlBuilder;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.parser.ShareResultParser;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Create a like event for the given song
 */
class LikeTask extends ApiTask<LikeTaskParam /* params */, Void /* progress */, Void /* result */> {
    /**
     * Set in doInBackground from the param and read in onPostExecute, so the callback goes to
     * whichever listener the last run's param carried.
     */
    private LikeTaskParam.LikeTaskListener mListener;
    private AbsOAuthConsumer mConsumer;
    private ApiProfiler mProfiler;

    /**
     * Starts true and is cleared only when the parser reports success, so an unverified user, a
     * cancel before the request or any exception all end in onLikeError.
     */
    private boolean mError = true;

    public LikeTask(PelvaZoProtocol protocol) {
        super(protocol);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PelvaZoProtocol protocol = getProtocol();
        mConsumer = protocol.getConsumer();
        if (protocol.isProfiling()) {
            mProfiler = new ApiProfiler(protocol.getApiProfilerStorage());
        }
    }

    @Override
    protected Void doInBackground(LikeTaskParam... params) {
        LikeTaskParam param = params[0];
        Song song = param.song;
        IPelvaZoMPD twMPD = param.twMPD;
        Context context = param.context;
        mListener = param.getListener();
        InputStream ins = null;
        ScrobbleEvent event = null;

        try {
            // generate a play hash if the song has none yet
            if (TextUtils.isEmpty(song.playhash))
                song.playhash = song.generateHash();

            event = new ScrobbleEvent(param.location, song, song.duration,
                    ScrobbleEvent.getSource(song), -1);

            // Prefers an id held by the scrobble queue for this event and falls back to the one
            // the service holds. If that lookup throws, the error is logged and the id stays
            // empty, so the full song details are posted instead.
            String twobbleId = ScrobbleQueue.startingTwobbleEvent(context, event);
            if (TextUtils.isEmpty(twobbleId)) {
                try {
                    twobbleId = twMPD.getTwobbleId();
                } catch (Exception e) {
                    Log.e("Could not get a twobble id", e);
                }
            }

            PelvaZoProtocol protocol = getProtocol();
            // Returning here still runs the finally block, so the event opened above is finished
            // while mError stays true.
            if (!protocol.getUser().isVerified())
                return null;

            final SecureUrlBuilder b = getUrlBuilder();
            b.append("uuid", getProtocol().getUserUuid());
            b.append("locale", Locale.getDefault().getLanguage());
            final List<NameValuePair> ps = new ArrayList<NameValuePair>();

            if (!TextUtils.isEmpty(twobbleId)) {
                //If we've already shared, include the twobble id
                b.append("twobble_id", twobbleId);
            } else {
                //Not already played, post all of the pertinent details to create a new twobble
                //utc timestamp: time now in UTC
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // On a UTC calendar the zone offset is already zero, so the reading is the true
                // epoch; it is sent as whole seconds, so 1,700,000,000,123 ms becomes 1700000000.
                c.set(Calendar.ZONE_OFFSET, 0);
                long L = c.getTimeInMillis() / 1000L;
                ps.add(new BasicNameValuePair("device_time", String.valueOf(L)));

                // twobble.artist
                ps.add(fmtPrm("a", 0, song.artist));
                // twobble.track
                ps.add(fmtPrm("t", 0, song.title));
                // twobble.length
                ps.add(fmtPrm("l", 0, String.valueOf(song.duration / 1000)));
                // twobble.plays
                ps.add(fmtPrm("p", 0, String.valueOf(song.duration / 1000)));
                // twobble.user
                ps.add(fmtPrm("u", 0, protocol.getUserUuid()));
                // device ID
                ps.add(fmtPrm("d", 0, protocol.getDeviceId()));

                // twobble.service_type
                String service = null;
                // The checks run in this order and the first match wins; any song matching none of
                // them is reported as unknown.
                if (song.isShoutCast()) {
                    service = "shoutcast";
                } else if (Song.isLocal(song.song_type)) {
                    service = "local";
                } else if (Song.isVideo(song.song_type)) {
                    service = "youtube";
                } else { // default case
                    service = "unknown";
                }
                ps.add(fmtPrm("s", 0, service));
                // service version
                ps.add(fmtPrm("v", 0, "1"));

                // Sends the same whole-second UTC value as device_time, because the calendar's
                // time was fixed when it was created and is only read again here.
                ps.add(fmtPrm("e", 0, String.valueOf(c.getTimeInMillis() / 1000L)));
            }

            //Always mark like
            ps.add(fmtPrm("lk", 0, "1"));

            if (!ps.isEmpty())
                b.setPostVars(ps);

            final String strUrl = b.getSecureUrl();
            // The same parameter list goes both into the signed URL builder and into the POST
            // body.
            final HttpPost post = HttpUtils.getPost(strUrl, mConsumer, ps);

            if (mProfiler != null) {
                mProfiler.startProfiling(strUrl, ps);
                mProfiler.eventStartRequest();
            }

            // A cancel up to this point skips the network call; the finally block still finishes
            // the event.
            if (isCancelled())
                return null;

            ins = HttpUtils.getPostHttpStream(strUrl, ps, true, post,
                    getProtocol().getUserAgent());

            if (mProfiler != null) {
                mProfiler.eventMarkResponse();
                mProfiler.eventMarkStartDownload();
                //Slurp the contents to get an accurate measurement
                String s = StringUtils.slurp(ins);
                // slurp has consumed the response stream, so the text is wrapped in a fresh stream
                // for the parser.
                ins = new ByteArrayInputStream(s.getBytes("utf-8"));
                mProfiler.eventEndRequest(s.getBytes());
                mProfiler.eventStartParsing();
            }

            ShareResultParser parser = new ShareResultParser();
            parser.parse(ins);

            // Taken even when the parser does not report success, so any returned id is still
            // stored on the event.
            event.twobbleId = parser.getTwobbleId();

            if (parser.isSucceeded())
                mError = false;

        } catch (Exception e) {
            Log.e("An exception has occured during sharing attempt", e);
        } finally {
            // event is null only if an exception occurs before it is built, for example while
            // generating the hash; in every other case the queue entry is finished on all paths.
            if (event != null) {
                ScrobbleQueue.finishTwobbleEvent(context, event);

                // set the twobble ID on the service if it still plays this song
                if (twMPD != null && event.twobbleId != null) {
                    try {
                        // Compares against the song the service is playing now, so a finished or
                        // skipped track never receives this like's twobble id.
                        Song serviceSong = twMPD.getMPDStatus().getSong();
                        if (song.equals(serviceSong)) {
                            twMPD.setTwobbleId(event.twobbleId);
                        }
                    } catch (Exception e) {
                    } // the entire set may fail
                }
            }

            try {
                if (ins != null) {
                    ins.close();
                    // Profiling is closed only when a response stream was opened; errors from
                    // close or the profiler are ignored.
                    if (mProfiler != null) {
                        mProfiler.eventEndParsing();
                        mProfiler.endProfiling();
                    }
                }
            } catch (Exception e) {
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A cancelled task, or one without a listener, reports nothing; otherwise exactly one of
        // the two callbacks fires.
        if (!isCancelled() && mListener != null) {
            if (mError) {
                mListener.onLikeError();
            } else {
                mListener.onLikeFinished();
            }
        }
    }

    /**
     * Builds an indexed form field, so fmtPrm("a", 0, "Foo") yields a[0]=Foo; a null value is sent
     * as an empty string rather than failing.
     */
    private NameValuePair fmtPrm(String name, int index, String value) {
        if (value == null)
            value = "";
        name = name + "[" + index + "]";
        return new BasicNameValuePair(name, value);
    }

    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_GIGYA_SOCIALIZE;
    }

}
