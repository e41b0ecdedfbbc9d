/*
 * Builds a Last.fm playlist on a background thread and reports the outcome through the
 * controller's handler. On success it sends message 4 with the playlist while holding the
 * controller's monitor, checking the terminate flag first. So a controller that sets that flag
 * under the same lock gets no playlist afterwards. Every failure is logged and turned into status
 * message 7 (communications error) or 11 (Last.fm auth error) instead of escaping the thread.
 */
package com.pelvazo.common.media;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.HandshakeFailedException;
import com.pelvazo.common.exception.MissingCredentialsException;
import com.pelvazo.common.lastfm.PlaylistManager;
import com.pelvazo.common.model.Song;

public class PlayLastFMThread extends Thread {
	private MPDController	controller;
	
	private final String 	username, password, url;
	
	public PlayLastFMThread(MPDController controller, String username, String password, String url) {
		this.controller 	= controller;
		
		this.username 		= username;
		this.password 		= password;
		this.url 			= url;
	}
	
	@Override
	public void run() {
		try {
			PlaylistManager playlistCreator = new PlaylistManager(url, username, password, 
					controller.getPlayerName(), controller.getSoftwareVersion());
			
			LastFmPlaylist lfmPlaylist = playlistCreator.getManagedPlaylist(controller.getContext());
			
			// A missing or empty playlist is routed to the CommunicationException path below, and
			// so ends as status 7.
			if (lfmPlaylist == null || lfmPlaylist.getCount() <= 0) {
				throw new CommunicationException("playlist is null or length is 0");
			}
			
			synchronized (controller) {
				if (controller.isLastFMThreadTerminateFlag()) return;
				// The controller plays a song playlist: the station's songs, in their order.
				Song[] songs = new Song[lfmPlaylist.getCount()];
				for (int i = 0; i < songs.length; i++) {
					songs[i] = lfmPlaylist.getSong(controller.getContext(), i);
				}
				controller.getHandler().sendMessage(4, new SongPlaylist(songs));
			}
			
		} catch (HandshakeFailedException e) {
			Log.e("MPDController", "Handshake failed creating LastFM playlist", e);
			
			
			// Handshake errors whose message mentions IOException or Host report the same status
			// as communication failures. Other handshake errors share 11 with missing credentials.
			if (e.getMessage() != null && (e.getMessage().contains("IOException") || e.getMessage().contains("Host"))) {			
				controller.getHandler().sendStatusMessage(7);
			} else {
				controller.getHandler().sendStatusMessage(11);
			}
		} catch (CommunicationException e) {
			Log.e("PelvaZo", "CommunicationException creating LastFM playlist", e);

			controller.getHandler().sendStatusMessage(7);
		} catch (MissingCredentialsException e) {
			Log.e("MPDController", "No credentials creating LastFM playlist", e);
			
			controller.getHandler().sendStatusMessage(11);
		} catch (Exception e) {
			Log.e("MPDController", "Exception", e);
			controller.getHandler().sendStatusMessage(7);
		}
	}
}
