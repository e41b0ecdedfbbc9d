package com.pelvazo.lyricplayer.android.service;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.twapi.UserSession2;

/**
 * Runnable that creates a ScrobbleTask from the given session, status and index. It registers the
 * task in mpd.listeners and then executes it.
 */
final class StartPlaybackTask implements Runnable {
	final PelvaZoMPD mpd;
	private final UserSession2 session;
	private final MPDStatus status;
	private final int index;
	
	StartPlaybackTask(PelvaZoMPD mpd, 
			UserSession2 session,
			MPDStatus status,
			int index){
		this.mpd = mpd;
		this.session = session;
		this.status = status;
		this.index = index;
	}
	
    @Override
    public final void run() {
        ScrobbleTask task = new ScrobbleTask(mpd, mpd.getApplicationContext(),
        		session, status, index);
        // The task is registered before execute, so it is already listed when it starts.
        mpd.listeners.add(task);
        task.execute();
    }
}
