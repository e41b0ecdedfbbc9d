/*
 * Carries the inputs for one LikeTask run: context, location, song, playback service and an
 * optional listener. setListener returns the same object so it can be chained onto the
 * constructor.
 */
package com.pelvazo.lyricplayer.android.player;

import android.content.Context;
import android.location.Location;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

/**
 * Params for Post Task. Allow passing different context to the same task.
 */
class LikeTaskParam {
    Context context;
    Song song;
    IPelvaZoMPD twMPD;
    Location location;
    
    private LikeTaskListener mListener;

    public LikeTaskParam(Context context, Location location, Song song,
            IPelvaZoMPD twMPD) {
        // Keeps the application context instead of the passed one, so a task that outlives the
        // caller does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.location = location;
        this.song = song;
        this.twMPD = twMPD;
    }

    /**
     * Returns this so setListener can be chained onto the constructor.
     */
    public LikeTaskParam setListener(LikeTaskListener listener) {
        mListener = listener;
        return this;
    }

    public LikeTaskListener getListener() {
        return mListener;
    }
    
    /**
     * After a run that is not cancelled, LikeTask calls exactly one of these methods on the
     * listener.
     */
    public interface LikeTaskListener {
        void onLikeFinished();
        void onLikeError();
    }
}
