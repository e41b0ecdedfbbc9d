/*
 * Reports the currently playing track with a GET to the modules endpoint and parses the returned
 * module list. All parameters come from the NowPlayingInfo passed in, plus the OS level, the
 * current time and, when available, the session uuid.
 */
package com.pelvazo.common.twapi.task;

import android.os.Build;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.network.NetworkDataCallback;
import com.pelvazo.common.twapi.AbstractNetworkTaskTW.REQUEST_TYPE;
import com.pelvazo.common.twapi.ApiResultParser;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.model.ModuleList;
import com.pelvazo.common.twapi.model.NowPlayingInfo;
import com.pelvazo.common.twapi.parser.ModuleListParser;
import com.pelvazo.common.twapi.XmlNetworkTask;

/**
 * Sends the song being played and receives the module list.
 */
public final class ScrobbleTask extends
		XmlNetworkTask<ModuleList> {
	/**
	 * Must be non-null before the request is configured, since every getter is called on it.
	 */
	private NowPlayingInfo nowPlaying;
	
	public ScrobbleTask(
			NetworkDataCallback<ModuleList> callback,
			UserSession2 session,
			NowPlayingInfo nowPlaying) {
		super(callback, session);
		
		this.nowPlaying = nowPlaying;
	}

	@Override
	protected final ApiResultParser<ModuleList> getRequestTypeMap() {
		return new ModuleListParser();
	}

	@Override
	protected final REQUEST_TYPE getRequestType() {
		return REQUEST_TYPE.GET;
	}

	@Override
	protected final String getApiMethod() {
		return ApiUrls.modulesUrl;
	}
	
	@Override
	protected final void configureRequest(SecureUrl url) {
		// artist
		url.addParam("artist", nowPlaying.getArtist());
		// title
		url.addParam("title", nowPlaying.getTitle());
		// Keys and getters pair as written: domain takes getType, deviceID getSongId, lang
		// getAlbum and appVer getUserId. A change to either side changes what the server receives.
		url.addParam("domain", nowPlaying.getType());
		url.addParam("deviceID", nowPlaying.getSongId());
		url.addParam("lang", nowPlaying.getAlbum());
		url.addParam("appVer", nowPlaying.getUserId());
		// osVer is the Android API level, and time is the clock in milliseconds at the moment the
		// request is configured.
		url.addParam("osVer", Build.VERSION.SDK_INT);
		
		url.addParam("time", System.currentTimeMillis());
		// callCount is filled from getDuration.
		url.addParam("callCount", nowPlaying.getDuration());
		String uuid = getSession().getUuid();
		// A session with a null or empty uuid sends no tu parameter.
		if (StringUtils.isNotEmpty(uuid)) {
			url.addParam("tu", uuid);
		}
	}
}
