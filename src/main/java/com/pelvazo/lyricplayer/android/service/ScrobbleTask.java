/*
 * Builds one scrobble event from the given status and value, adds it to ScrobbleQueue, and
 * triggers an upload using the session's credentials. Afterwards it reports back to the owning
 * PelvaZoMPD through onScrobbleTaskFinished, unless c() returns true.
 */
package com.pelvazo.lyricplayer.android.service;

import android.content.Context;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.twapi.ScrobbleEvent;
import com.pelvazo.common.twapi.ScrobbleQueue;
import com.pelvazo.common.twapi.ScrobbleUploader;
import com.pelvazo.common.twapi.UserSession2;

final class ScrobbleTask extends android.support.v4.content.a
{
    private PelvaZoMPD mpd;
    private Context context;
    private UserSession2 session;
    private MPDStatus status;
    /**
     * Passed as the second argument to the ScrobbleEvent constructor.
     */
    private int value;

    public ScrobbleTask(PelvaZoMPD inMPD, Context inContext, UserSession2 inSession, MPDStatus inStatus, int inValue)
    {
        mpd = inMPD;
        context = inContext;
        session = inSession;
        status = inStatus;
        value = inValue;
    }

    // Background work: queue the scrobble event and trigger an upload
    @Override
    protected final Object b()
    {
        ScrobbleEvent sevt = new ScrobbleEvent(status, value);
        sevt.like = status.isLiked;
        // The event is queued before triggerUpload is called, so it is already stored when the
        // upload is started.
        ScrobbleQueue.addEvent(context, sevt);

        // Credentials, auth key, secret and device id are all read from the session when this
        // runs, not when the task is constructed.
        ScrobbleUploader.triggerUpload(context, session, session.getCredentials(),
                session.getAuthKey(), session.getAuthSecret(), session.getDeviceId());

        return null;
    }


    // Completion callback; the service is only notified when the task was not cancelled
    @Override
    protected final void a(Object result)
    {
        if (!c())
            mpd.onScrobbleTaskFinished(this);
    }


}
