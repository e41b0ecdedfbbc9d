package com.pelvazo.lyricplayer.android.service;

import android.os.Handler;
import android.os.Message;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;

/**
 * Runs PelvaZoMPD actions chosen by msg.what on the handler's thread, and passes unknown codes to
 * Handler's default handling. The status field caches the controller status for one message only.
 */
final class MpdMessageHandler extends Handler {
	final PelvaZoMPD mpd;
	MPDStatus status;
	
	MpdMessageHandler(PelvaZoMPD mpd){
		super();
		this.mpd = mpd;
	}
	
    @Override
    public final void handleMessage(Message msg) {
        Log.debug("PelvaZoMPD::onCreate::handleMessage: msg=" + msg.what);
        final boolean handled;
        try{
	        // Reset at the start of each message so that no status carries over from an earlier
	        // message.
	        status = null;
	        switch (msg.what) {
	        	case 1:
	        		PelvaZoMPD.refreshStatus(mpd);
	        		handled = true;
	        		break;
                 
                case 2:
                     // While playing, the idle timer restarts; otherwise the service tries to
                     // stop.
                     if (mpd.controller.isPlaying()) {
                         // Reset the timer
                    	 mpd.resetIdleTimer();
                     } else {
                         mpd.tryStop();
                     }
                     
                     handled = true;
                     break;

	        	case 3:
	        		mpd.controller.disconnect();
	        		mpd.forceStop();
	        		handled = true;
	        		break;
                    
                // get latest information about the song
                case 4:
                     PelvaZoMPD.getPlaybackData(mpd, null);
                     // Case 4 deliberately falls through, so queue status is handled right after
                     // the playback data is fetched.
                     PelvaZoMPD.onPlaybackFetched(mpd);
                     // falls through
                     
        		case 7:
        			// Pending queue messages are dropped because this run already handles the
        			// current queue status.
        			removeMessages(7);
        			if (status == null) {
        				// The status is fetched from the controller only when it was not set
        				// during this message.
        				status = mpd.controller.getStatus();
        			}
        			PelvaZoMPD.handleQueueStatus(mpd, status);
        			handled = true;
        			break;
	        	// get more playback data (lyrics etc)
        		case 5:
            		// msg.obj must be a Song or null; any other type throws ClassCastException.
            		PelvaZoMPD.getPlaybackData(mpd, ((Song)msg.obj));
            		handled = true;
            		break;
            	// start sleep countdown
        		case 6:
                   PelvaZoMPD.startSleepCountdown(mpd);
                   handled = true;
                   break;
                default:
                	handled = false;
                	
	        }
	        
	        if(!handled){
	        	super.handleMessage(msg);
	        }
        }finally{
        	// Cleared in finally, so even a thrown exception leaves no stale status behind.
        	status = null;
        }
    }
}
