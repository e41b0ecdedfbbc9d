package com.pelvazo.lyricplayer.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDController;
import com.pelvazo.common.media.MPDStatus;

/**
 * Receives the shutdown broadcast and saves the controller's current state under the "PelvaZoMPD"
 * key, with the saved status forced to STOPPED.
 */
final class ShutdownReceiver extends BroadcastReceiver {
	final PelvaZoMPD mpd;
	
	ShutdownReceiver(PelvaZoMPD mpd){
		super();
		this.mpd = mpd;
	}
	
    @Override
    public final void onReceive(Context context, Intent intent) {
    	Log.debugTagged("PelvaZo", "Shutdown event has been recieved.");
    	// Save the current state marked as stopped.
    	MPDController.SaveState state = mpd.controller.getSaveState();
    	// The status is overwritten whatever the real playback state is, so the saved copy always
    	// records stopped.
    	state.status.status = MPDStatus.STATUS.STOPPED;
    	mpd.saveState("PelvaZoMPD", state);
    }
}
