/*
 * Records a scrobble event and starts its upload, packaged as a Runnable. The event goes into
 * ScrobbleQueue first. ScrobbleUploader is then triggered with the user session, the session
 * holder, and the API key, secret and user agent taken from AppInfo.
 */
package com.pelvazo.lyricplayer.android.player;

import android.content.Context;

import com.pelvazo.common.twapi.ScrobbleEvent;
import com.pelvazo.common.twapi.ScrobbleQueue;
import com.pelvazo.common.twapi.ScrobbleUploader;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.lyricplayer.android.common.AppInfo;
import com.pelvazo.lyricplayer.android.common.SessionHolder;

/**
 * Scrobble the song.
 */
final class ScrobbleRunnable implements Runnable
{
    final SongIdPlayerActivity activity;
    private final Context context;
    private final ScrobbleEvent event;
    private final UserSession2 request;
    private final SessionHolder session;
    private final AppInfo info;

    ScrobbleRunnable(SongIdPlayerActivity parent, Context context, ScrobbleEvent event, UserSession2 request,
            SessionHolder session, AppInfo info)
    {
        this.activity = parent;
        this.context = context;
        this.event = event;
        this.request = request;
        this.session = session;
        this.info = info;
    }

    @Override
    public final void run()
    {
        // The event is always added to the queue before the upload is triggered, never after it.
        ScrobbleQueue.addEvent(this.context, event);
        ScrobbleUploader.triggerUpload(this.context, this.request, this.session, this.info.getApiKey(),
                                       this.info.getApiSecret(), this.info.getUserAgent());
    }

}
