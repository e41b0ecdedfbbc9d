package com.pelvazo.common.twapi.task;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.request.PushSettingsRequest;

/**
 * A request to report preferences to the PelvaZo API for
 * push notifications to be registered on Google Cloud Message servers.
 *
 */
public class GcmPushSettingsTask extends ApiTask<PushSettingsRequest, Void, ApiStdResult> {
	
	/**
	 * Tri-state flags: TRUE and FALSE are set explicitly, and UNSPECIFIED (0) is the default for
	 * every preference field, so an untouched field keeps 0.
	 */
	public static class PushSettings {
		public final static int TRUE = 1;
		public final static int FALSE = -1;
		public final static int UNSPECIFIED = 0;
		
		/**
		 * Used to send the id required by GCM for push notifications to be sent to this device
		 */
		public String deviceToken;
		public String locale;
		
		/**
		 * Each preference starts UNSPECIFIED, so only the fields a caller sets become TRUE or
		 * FALSE.
		 */
		public int generic = UNSPECIFIED;
		public int likes = UNSPECIFIED;
		public int comments = UNSPECIFIED;
		public int commentReplies = UNSPECIFIED;
		public int fans = UNSPECIFIED;
		public int trending = UNSPECIFIED;
	}
	
	public GcmPushSettingsTask(PelvaZoProtocol protocol) {
		super(protocol);
	}

	@Override
	protected ApiStdResult doInBackground(PushSettingsRequest... params) {
		ApiStdResult result = null;
		// Only the first request is used and any further params are ignored; an empty params array
		// throws here, outside the try.
		PushSettingsRequest request = params[0];
		
		// Any failure is logged and swallowed, so callers get null rather than an exception and
		// must treat null as failure.
		try {
			result = request.executeRequest();
		} catch(Exception ex) {
			Log.e("PelvaZo", "Could not set push settings. ", ex);
		}
		
		return result;
	}

	@Override
	protected String getBaseUrl() {
		return UrlServiceApi.API_URL_PUSH_SETTINGS;
	}
}
