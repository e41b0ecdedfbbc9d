/*
 * Submits the controller's current song to the Last.fm scrobbler on its own thread. It skips the
 * call when the user or password is null or empty, or when the status is in LOCAL mode with
 * song_type 10. A Scrobbler session is shared across threads through static fields and rebuilt
 * with a new handshake only when none exists or the credentials differ. The class lock serializes
 * the handshake and the submit.
 */
package com.pelvazo.common.media;

import com.pelvazo.common.Log;

import net.roarsoftware.lastfm.scrobble.Rating;
import net.roarsoftware.lastfm.scrobble.ResponseStatus;
import net.roarsoftware.lastfm.scrobble.Scrobbler;
import net.roarsoftware.lastfm.scrobble.Source;

public class TryScrobbleThread extends Thread {

	// client identifier needed for the last.fm audioscrobbler service
	private static final String LAST_FM_CLIENT_ID = "YOUR_CLIENT_ID";

	private final MPDController controller;
	private final String pass;
	private final String user;
	/**
	 * Static, so the handshake runs once per user and later threads reuse its session.
	 */
	private static Scrobbler mScrobbler;
	private static String mScrobblerUser;
	private static String mScrobblerPass;

	TryScrobbleThread(MPDController controller, String pass, String user) {
		this.controller = controller;
		this.pass = pass;
		this.user = user;
	}

	@Override
	public void run() {
		super.run();

		MPDStatus status = controller.getMPDStatus();
		if ((user == null || pass == null || user.length() == 0 || pass.length() == 0)
				|| (status.song_type == 10 && status.mode == MPDStatus.MODE.LOCAL)) {
			Log.d("Scrobbling not possible due to user/pass error or wrong song type!");
			return;
		}
		Log.d("scrobble auth: " + user);
		try {

			synchronized (TryScrobbleThread.class) {
				// The shared session is cleared before the handshake, so a failed handshake leaves
				// no session and the next thread retries.
				if (mScrobbler == null || !user.equals(mScrobblerUser) || !pass.equals(mScrobblerPass)) {
					mScrobbler = null;
					Scrobbler scrobbler = Scrobbler.newScrobbler(LAST_FM_CLIENT_ID, controller.getSoftwareVersion(), user);
					ResponseStatus res = scrobbler.handshake(pass);
					Log.d("Last.fm handshake, return status: " + res.getStatus() + ", " + res.getMessage());
					if (res.getStatus() != ResponseStatus.OK) {
						return;
					}
					mScrobbler = scrobbler;
					mScrobblerUser = user;
					mScrobblerPass = pass;
				}
				// Duration is cast to int and then divided by 1000, so 215000 becomes 215; the
				// timestamp is in Unix seconds.
				ResponseStatus res = mScrobbler.submit(status.artist, status.title, status.album, (int) status.duration / 1000, status.track_num,
						Source.USER, Rating.UNKNOWN, System.currentTimeMillis() / 1000);
				Log.v("Scrobbled song, return status: " + res.getStatus());
			}
		} catch (Exception e) {
			Log.e("Scrobbling failed: ", e);
		}

	}

}
