package com.pelvazo.common.media;

import android.content.Context;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.model.Song;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class PlayShoutcastThread extends Thread {

	private MPDController mController;
	private ShoutCastStation mStation;
	private int mLocalServerPort;

	public PlayShoutcastThread(MPDController controller, ShoutCastStation station, int localServerPort) {
		this.mController = controller;
		this.mStation = station;
		this.mLocalServerPort = localServerPort;
	}

	@Override
	public void run() {
		try {

			// Only the resolved value crosses back to the handler thread, through the posted
			// Runnables; the network or file read stays on this thread.
			final String url = getURL(mStation, mController.getContext(), mLocalServerPort);
			mController.getHandler().post(new Runnable() {

				@Override
				public void run() {
					// Null means the station had neither stream_url nor tune_url, or its playlist
					// had no file line containing "="; it is reported like a failure, but without
					// pausing playback.
					if (url == null) {
						//record error
						MPDStatus mStatus = mController.getMPDStatus();
						mStatus.status = MPDStatus.STATUS.COMMUNICATIONS_ERROR;
						mController.notifyStatusChanged();
						mController.postResetStatus(MPDStatus.STATUS.COMMUNICATIONS_ERROR);
						return;
					}

					Song s = new Song();
					s.radio_station_name = mStation.name;
					s.stream_url = url;
					//play the stream through the local server
					try {
						s.path = "http://127.0.0.1:" + mLocalServerPort + "/url="+URLEncoder.encode(s.stream_url, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						Log.e("UTF-8", e1);
					}
					
					s.song_type = 18;
					s.useDB = false;
					mController.playSong(s, 0);
				}
			});
		} catch (final Exception e) {
			//error!
			mController.getHandler().post(new Runnable() {

				@Override
				public void run() {
					mController.pauseIfPlaying();
					MPDStatus mStatus = mController.getMPDStatus();
					mStatus.status = MPDStatus.STATUS.COMMUNICATIONS_ERROR;
					mController.notifyStatusChanged();
					mController.postResetStatus(MPDStatus.STATUS.COMMUNICATIONS_ERROR);
					Log.e("Error loading pls", e);
				}
			});
		}
	}

	private String getURL(ShoutCastStation station, Context context, int localServerPort) throws CommunicationException {
		//TODO: abstract this out into a resolver class
		if (station.stream_url != null) {
			return station.stream_url;
		}
		String retval = null;
		Log.d("Tuning into: " + station.tune_url);
		if (station.tune_url == null) {
			return null;
		}
		// get from tune_url and parse playlist
		InputStream is = null;
		try {
			if (station.tune_url.startsWith("http")) {
				URL url = new URL(station.tune_url);
				is = HttpUtils.getHttpStream(url.toString(), (String) null);
			} else {
				is = new FileInputStream(station.tune_url);
			}
			//read the stream
			String response = StringUtils.slurp(is);
			String[] entries = response.split("\r?\n");
			for (String l : entries) {
				if (l.toLowerCase(Locale.US).startsWith("file")) {
					if (l.indexOf("=") >= 0) {
						station.stream_url = l.split("=", 2)[1];
						retval = station.stream_url;
						break;
					}
				}
			}
		} catch (Exception e) {
			// Every read or parse failure, including a malformed URL, surfaces as
			// CommunicationException, which run turns into an error status.
			throw new CommunicationException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("error closing stream", e);
				}
			}
		}
		return retval;
	}
}
