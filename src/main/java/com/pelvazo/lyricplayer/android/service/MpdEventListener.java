package com.pelvazo.lyricplayer.android.service;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MediaCallback;

/**
 * Relays controller callbacks to PelvaZoMPD. Status changes update the notification and schedule
 * a playback-data fetch, stops hide the notification, refreshes update the widget, and queue
 * changes post message 7.
 */
final class MpdEventListener implements MediaCallback {
	final PelvaZoMPD mpd;
	
	MpdEventListener(PelvaZoMPD mpd){
		this.mpd = mpd;
	}
	
	@Override
	public final void onStatusChanged(MPDStatus status) {
		PelvaZoMPD.noteStatusChange(mpd);
        PelvaZoMPD.updateNotification(mpd, status);
        
        // fetch playback data after a short delay
        mpd.handler.removeMessages(4);
        mpd.handler.sendEmptyMessageDelayed(4, 100);
	}

    @Override
    public final void onStatusStopped(MPDStatus status) {
        PelvaZoMPD.hideNotification(mpd, status);
        mpd.controller.updateStatus();
    }

    @Override
    public final void onStatusRefresh() {
    	PelvaZoMPD.updateWidget(mpd);
    }

    @Override
    public final void onStop() {
        mpd.scheduleStatusUpdate();
    }
    
    @Override
    public final void onQueueChanged() {
    	mpd.handler.sendEmptyMessage(7);
    }
}
