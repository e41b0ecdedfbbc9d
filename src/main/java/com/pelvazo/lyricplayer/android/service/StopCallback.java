package com.pelvazo.lyricplayer.android.service;

/**
 * Listener registry whose list changes make the player schedule a status update.
 */
final class StopCallback extends CallbackRegistry<IStatusChangedListener> {
	final PelvaZoMPD mpd;
	StopCallback(PelvaZoMPD mpd){
		super();
		this.mpd = mpd;
	}
	
	@Override
	public final void onListChanged(){
		mpd.scheduleStatusUpdate();
	}
}
