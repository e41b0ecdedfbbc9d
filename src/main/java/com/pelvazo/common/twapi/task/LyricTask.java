/*
 * Builds a signed GET request for the lyrics of one song, and a LyricResponseParser turns the
 * reply into a Lyric. The song's metadata is read from the SongInfo2 when configureRequest runs
 * and becomes query parameters. The callback and session go straight to the XmlNetworkTask base.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.XmlNetworkTask;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.SongInfo2;
import com.pelvazo.common.twapi.parser.LyricResponseParser;
import com.pelvazo.common.network.NetworkDataCallback;

public final class LyricTask extends XmlNetworkTask<Lyric> {

    /**
     * Read only in configureRequest, where a null value throws a NullPointerException.
     */
    private SongInfo2 songInfo;

    public LyricTask(SongInfo2 songInfo, NetworkDataCallback<Lyric> callback,
            UserSession2 session) {
        super(callback, session);
        this.songInfo = songInfo;
    }

    @Override
    protected final void configureRequest(SecureUrl secureUrl) {
        // The user parameter is only added when the uuid passes isNotEmpty; otherwise the request
        // goes out with no user at all.
        String userId = getTwContext().getUuid();
        if (StringUtils.isNotEmpty(userId)) {
            secureUrl.addParam("user", userId);
        }
        secureUrl.addParam("artist", songInfo.getArtist());
        secureUrl.addParam("title", songInfo.getTitle());
        secureUrl.addParam("album", songInfo.getAlbum());
        secureUrl.addParam("device", songInfo.getDevice());
        secureUrl.addParam("ver", songInfo.getVersion());
        secureUrl.addParam("lang", songInfo.getLang());
        // the location is only sent when both coordinates are set
        if (songInfo.getLatitude() != 0.0f && songInfo.getLongitude() != 0.0f) {
            // A position of exactly 0.0 on either axis, such as any point on the equator,
            // therefore sends neither lat nor long.
            secureUrl.addParam("lat", String.valueOf(songInfo.getLatitude()));
            secureUrl.addParam("long", String.valueOf(songInfo.getLongitude()));
        }
        // Logs the full signed URL at info level, with the song parameters included.
        Log.info("Fetching lyrics: " + secureUrl.buildSignedUrl());
    }

    @Override
    protected final REQUEST_TYPE getRequestType() {
        return REQUEST_TYPE.GET;
    }

    @Override
    protected final String getApiMethod() {
        return ApiUrls.lyricUrl;
    }

    @Override
    protected final ApiResultParser<Lyric> getRequestTypeMap() {
        return new LyricResponseParser();
    }
}
