/*
 * Rebuilds the current radio song from a new stream title, but only while the status is buffering
 * or playing and a station is selected. It first announces SONG_FINISHED, then clears the status
 * while keeping song_type. It splits the title at the first " - " into artist and title and
 * publishes a PLAYING status with the new song.
 */
package com.pelvazo.common.media;

import com.pelvazo.common.model.Song;

public class PostTitleChangeRunnable implements Runnable {
	private MPDController controller;

	public PostTitleChangeRunnable(MPDController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		MPDStatus mStatus = controller.getMPDStatus();
		//only do this on buffering and playing
		if (mStatus.status != MPDStatus.STATUS.BUFFERING && mStatus.status != MPDStatus.STATUS.PLAYING) {
			return;
		}
		if (controller.getCurrentStation() == null) {
			return;
		}
		mStatus.status = MPDStatus.STATUS.SONG_FINISHED;
		controller.notifyStatusChanged();
		int song_type = mStatus.song_type;
		mStatus.clear();
		controller.setMode(MPDStatus.MODE.SHOUTCAST);
		Song song = new Song();
		song.radio_station_name = controller.getCurrentStation().name;
		song.stream_url = controller.getCurrentStation().stream_url;

		song.song_type = song_type ;
		mStatus.status = MPDStatus.STATUS.PLAYING;
		String title = controller.getIncomingTitle();
		if (title == null) {
			title = "";
		}
		song.path = "shoutcast://" + title;
		song.useDB = false;
		// For "Band - Track - Live" the artist is "Band" and the title is "Track - Live"; with no
		// separator the whole text becomes the artist.
		if (title.contains(" - ")) {
			String[] titleArr = title.split(" - ", 2);
			if (titleArr.length >= 1) {
				song.artist = titleArr[0];
			}
			if (titleArr.length >= 2) {
				song.title = titleArr[1];
			}
		} else {
			song.artist = title;
			song.title = " ";
		}
		mStatus.setSong(song);
		controller.notifyStatusChanged();
	}
}
