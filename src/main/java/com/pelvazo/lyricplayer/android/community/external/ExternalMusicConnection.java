/*
 * Bridges a bound music service to PostFragment. On the first connection it fetches the current
 * song and hands it to the fragment, then forgets the fragment. Later connections, or any
 * connection after detach, do nothing.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.service.MusicServiceBinder;

final class ExternalMusicConnection implements ServiceConnection {
	private PostFragment fragment;

	ExternalMusicConnection(PostFragment fragment) {
		this.fragment = fragment;
	}

	public final void detach() {
		fragment = null;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// do nothing
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		if (fragment != null) {
			Song song;
			MusicServiceBinder binder;

			song = null;
			// A binder of another type or a failing service call is logged, and the fragment still
			// receives changeSong(null).
			try {
				binder = (MusicServiceBinder) service;
				song = binder.getService().getCurrentSong();
			} catch (Exception e) {
				Log.verboseWithThrowable("PostFragment::ExternalMusicConnection::onServiceConnected: failed", e);
				song = null;
			}
			fragment.changeSong(song);
			// Clearing the fragment makes the delivery one-shot.
			fragment = null;
		}
	}
}
