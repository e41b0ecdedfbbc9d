package com.pelvazo.lyricplayer.android.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.pelvazo.lyricplayer.android.common.IntentHandler;
import com.pelvazo.lyricplayer.android.receiver.HeadsetButtonProcessor;

/**
 * Turns headset button events into actions. STOP, PLAYPAUSE, NEXT, PREV, CLICK and DOUBLE_CLICK
 * each become a command intent with HEADSET origin, which PelvaZoMPD handles. LONG_PRESS opens
 * the lyrics screen instead. Any other event does nothing.
 */
final class HeadsetEventHandler extends HeadsetButtonProcessor {
	final PelvaZoMPD mpd;
	
	HeadsetEventHandler(PelvaZoMPD mpd, Context context, AudioManager am){
		super(context, am);
		this.mpd = mpd;
	}
	
    @Override
    protected final void onHeadsetEvent(HeadsetEvent event) {
        String cmdAction = null;
        // Set only for LONG_PRESS, which has no command action and opens lyrics instead.
        boolean lyrics = false;

        switch (event) {
            case STOP:
                cmdAction = "pelvazo.intent.action.HEADSET_STOP";
                break;
            case PLAYPAUSE:
                cmdAction = "pelvazo.intent.action.HEADSET_PLAY_PAUSE";
                break;
            case NEXT:
                cmdAction = "pelvazo.intent.action.HEADSET_SKIP_NEXT";
                break;
            case PREV:
                cmdAction = "pelvazo.intent.action.HEADSET_SKIP_PREV";
                break;
            case CLICK:
                cmdAction = "pelvazo.intent.action.HEADSET_SINGLE_CLICK";
                break;
            case DOUBLE_CLICK:
                cmdAction = "pelvazo.intent.action.HEADSET_DOUBLE_CLICK";
                break;
            case LONG_PRESS:
                lyrics = true;
                break;
        }

        // A command action takes priority; because the two branches never both apply, each event
        // triggers at most one action.
        if (!TextUtils.isEmpty(cmdAction)) {
            PelvaZoMPD.handleHeadsetIntent(mpd, PelvaZoMPD.createIntent(mpd, cmdAction, PelvaZoMPD.CommandOrigin.HEADSET));
        } else if (lyrics) {
            Intent intent = IntentHandler.createLyricsIntent(mpd);
            // Android requires NEW_TASK when an activity is started from a non-activity context.
            // CLEAR_TOP reuses an existing lyrics activity in the task by clearing the activities
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mpd.startActivity(intent);
        }
    }
}
