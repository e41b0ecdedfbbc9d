/*
 * Self-rescheduling task that copies the service's buffering progress into the controls fragment
 * every 350 ms while the service reports BUFFERING. It stops when the fragment is detached or
 * being removed, the service is null, the status leaves BUFFERING, or a remote error occurs.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.RemoteException;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MPDStatus.STATUS;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class BufferingPoller implements Runnable { // begin class BufferingPoller

	final MusicPlayerControlsFragment fragment;
	BufferingPoller(MusicPlayerControlsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (!fragment.isAdded() || fragment.isRemoving()) {
			return;
		}

		IPelvaZoMPD service = ((MainTabbedActivity) fragment.getActivity()).getPlayerConnection().getPlayerServiceInterface();

		if (service != null) {
			try {
				MPDStatus status = service.getMPDStatus();

				if (STATUS.BUFFERING.equals(status.status)) {
					int time = service.getBufferingPercentage();

					// A progress value of -1 is shown as 0.
					if(time == -1){
						time = 0;
					}
					fragment.setBufferingProgress(time);
					
					fragment.handler.postDelayed(this, 350);
					return;
				}
			} catch (RemoteException e) {
				Log.verboseWithThrowable("Error while trying to get buffering status.", e);
			}
		}

	}
}
